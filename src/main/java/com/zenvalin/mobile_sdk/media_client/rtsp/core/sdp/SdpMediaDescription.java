/*
 * Represents one SDP media section. The "m=" line it is built from is kept as its own line through
 * the superclass, and each following line of the block becomes a nested SdpParameter. The media
 * type is chosen from the lowercased "m=" prefix, and both lookups search only the nested lines.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SdpMediaDescription extends SdpParameter {

	private final static String LOG_TAG = "SdpMediaDescription";
	
	public enum SdpMediaDescriptionType {
		SDP_MEDIA_DESCR_VIDEO, SDP_MEDIA_DESCR_AUDIO, SDP_MEDIA_DESCR_METADATA, SDP_MEDIA_DESCR_UNKNOWN
	}
	
	private SdpMediaDescriptionType _sdpMediaDescription;
	private List<SdpParameter> _parameters = new ArrayList<SdpParameter>();
	
	/**
	 * The block must be non-empty since element 0 is read; a single-line block yields no nested
	 * parameters.
	 */
	public SdpMediaDescription( List<String> block ) {
		super(block.get(0));
		if ( block.size() > 1 ) {
			for ( int i = 1; i < block.size(); i++ ) {
				addParameter(block.get(i));
			}
		}
		// Plain prefix match on the lowercased line: "m=Video 5000 RTP/AVP 96" becomes VIDEO, and
		// any other media name falls to UNKNOWN.
		if ( _lineLowCase.startsWith( "m=video" ) ) {
			_sdpMediaDescription = SdpMediaDescriptionType.SDP_MEDIA_DESCR_VIDEO;
		} else if ( _lineLowCase.startsWith( "m=audio" ) ) {
			_sdpMediaDescription = SdpMediaDescriptionType.SDP_MEDIA_DESCR_AUDIO;
		} else if ( _lineLowCase.startsWith( "m=metadata" ) ) {
			_sdpMediaDescription = SdpMediaDescriptionType.SDP_MEDIA_DESCR_METADATA;
		} else {
			_sdpMediaDescription = SdpMediaDescriptionType.SDP_MEDIA_DESCR_UNKNOWN;
		}
	}
	
	private void addParameter(String parameter) {
		Log.d(LOG_TAG, "addParameter()::Parameter=" + parameter);
		_parameters.add(new SdpParameter(parameter));
	}
	
	/**
	 * Substring match anywhere in a lowercased line, e.g. "RTPMAP" finds "a=rtpmap:96 H264/90000";
	 * the first match in block order wins.
	 */
	public SdpParameter getFirstParameterThatContains(String contains) {
		String containsLow = contains.toLowerCase(Locale.US);
		for (SdpParameter parameter : _parameters) {
			String line = parameter.getLineLowCase();
			if (line.contains(containsLow)) {
				return parameter;
			}
		}
		return null;
	}

	public SdpParameter getFirstParameterThatStartsWith(String startsWith) {
		String startsWithLow = startsWith.toLowerCase(Locale.US);
		for (SdpParameter parameter : _parameters) {
			String line = parameter.getLineLowCase();
			if (line.startsWith(startsWithLow)) {
				return parameter;
			}
		}
		return null;
	}
	
	public SdpMediaDescriptionType getSdpMediaDescription() {
		return _sdpMediaDescription;
	}
	
	@Override
	public String toString() {
		// Renders each nested line on its own line, indented by four spaces.
		StringBuilder builder = new StringBuilder( _line );
		for ( int i = 0; i < _parameters.size(); i++ ) {
			builder.append( "\n    " );
			SdpParameter parameter = _parameters.get(i);
			builder.append(parameter.toString());
		}
		return builder.toString();
	}
}
