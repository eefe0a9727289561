/*
 * Declares a chain stage, linked by setNext and setPrevious, fed by pushData, finished by end.
 */
package com.gartalix.commons.pipeline;

public interface Handler extends AutoCloseable {

	public void setNext(Handler handler);

	public void setPrevious(Handler handler);

	public <T> void pushData(T data) throws Exception;

	public void end() throws Exception;

	public Handler next();

}
