/*
 * Expects CommonException to add a suffix chosen by the exception class, and only a space for a
 * class with no suffix.
 */
package com.gartalix.exception;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExceptionMessageTest {

	@Test
	void suffixByExceptionClass() {
		assertEquals("x 没有找到方法", new CommonException("x", NoSuchMethodException.class).getMessage());
		assertEquals("x ", new CommonException("x", String.class).getMessage());
	}
}
