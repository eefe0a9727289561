/*
 * Expects OsUtil.isWindows to report false, so this passes only on a non-Windows host.
 */
package com.gartalix.commons.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OsUtilTest {

	@Test
	void notWindowsHere() {
		assertFalse(OsUtil.isWindows());
	}
}
