/*
 * Contract for converting between strings and values: parse with or without a config, format back
 * to text, and produce a JSON-ready form.
 */
package com.gartalix.commons.type;

public interface Converter {
	public Object Convert(String valuein) throws Exception;
	public Object Convert(String valuein, ConvertConfig config) throws Exception;
	public String ConvertStr(Object obj, ConvertConfig config);
	public String ConvertStr(Object obj);
	public Object ConvertToJson(Object obj, ConvertConfig config);
}
