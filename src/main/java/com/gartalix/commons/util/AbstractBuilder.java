/*
 * Empty abstract base type with no members; the double builder extends it.
 */
package com.gartalix.commons.util;

abstract public class AbstractBuilder {
}
