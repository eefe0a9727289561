/*
 * Holds a process-wide profiling switch in a static flag that starts off, and logs each change
 * made through enableProfiling.
 */
package com.gartalix.diagnose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilingUtil {
	private static Logger logger = LoggerFactory.getLogger(ProfilingUtil.class);
	private static boolean bProfilingEnable = false;
	
	public static boolean isProfilingEnabled() {
		return bProfilingEnable;
	}
	
	public static void enableProfiling(boolean bOpen) {
		bProfilingEnable = bOpen;
		logger.info("profiling is" + (bOpen ? "open" : "closed"));
	}
}
