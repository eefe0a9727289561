/*
 * Runtime-retained marker for methods, naming the Types.TYPE_ENUM value each annotated method is
 * tied to.
 */
package com.gartalix.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ATypeMethod {
    public Types.TYPE_ENUM type();

}
