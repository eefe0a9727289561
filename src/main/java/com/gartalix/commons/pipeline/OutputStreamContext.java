/*
 * Wraps an OutputStream, passed to the constructor, in a private field.
 */
package com.gartalix.commons.pipeline;

import java.io.OutputStream;

public class OutputStreamContext {

	private OutputStream outputStream;

	public OutputStreamContext(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

}
