/*
 * Runtime-visible annotation that puts a name string on a type, readable through reflection.
 */
package com.gartalix.spatial.grid.impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface GridName {
	String name();
}
