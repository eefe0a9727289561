package com.gartalix.spatial;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the serialization type of a GeomDecoder class can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface AGeomDecoder {
    Constants.SPATIAL_TYPE type();
}
