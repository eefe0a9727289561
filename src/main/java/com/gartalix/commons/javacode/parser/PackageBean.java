/*
 * Declares an empty public class with no fields or methods.
 */
package com.gartalix.commons.javacode.parser;

public class PackageBean {
}
