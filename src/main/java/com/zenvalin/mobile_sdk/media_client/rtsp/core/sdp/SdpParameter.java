/*
 * Stores one SDP line as given and lowercased with Locale.US, so callers can match prefixes and
 * substrings regardless of case.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import java.util.Locale;

public class SdpParameter {
	
	public String _line;
	public String _lineLowCase;
	
	public SdpParameter(String parameter) {
		_line = parameter;
		_lineLowCase = parameter.toLowerCase(Locale.US);
	}
	
	public String getLine() {
		return _line;
	}
	
	public String getLineLowCase() {
		return _lineLowCase;
	}
	
	@Override
	public String toString() {
		return _line;
	}
}
