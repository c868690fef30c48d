/*
 * Parses an SDP text into an ordered list. Each line before the first "m=" line becomes a plain
 * SdpParameter, and each "m=" line together with the lines after it, up to the next "m=" line,
 * becomes one SdpMediaDescription. The constructor does all the parsing, and the query methods
 * then scan that list in order, picking media sections by instanceof.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Data Container for Field Information of SDP Announcement.
 *
 */
public class SdpData {

	private final static String LOG_TAG = "SdpData";

	/**
	 * Keeps document order, so all session-level lines come before every media section.
	 */
	private List<SdpParameter> _dataTree;
	
	/**
	 * Constructor for the Announcement Field of SDP.
	 * 
	 * @param sdp announcement field of SDP.
	 */
	public SdpData(String sdp) {
		Log.d(LOG_TAG, "SdpData()::SDP=" + sdp);
		// create data tree
		_dataTree = new ArrayList<>();
		// find parameters
		List<String> lines = Arrays.asList(sdp.split("[\n]"));
		int i;
		for (i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// check if line is begin of media description
			if (line.startsWith("m=")) {
				break;
			// add root parameter 
			} else {
				addRootParam(line);
			}
		}
		// find media description blocks (find chunks of media parameters)
		if (i < lines.size()) {
			findMediaDescriptionBlocks(lines.subList(i, lines.size()));
		}
	}
	
	private void addMediaDescriptionBlock(List<String> block) {
		Log.d(LOG_TAG, "addMediaDescriptionBlock()::Block=" + block);
		SdpMediaDescription mediaDescr = new SdpMediaDescription(block);
		_dataTree.add(mediaDescr);
	}
	
	private void addRootParam(String parameter) {
		Log.d(LOG_TAG, "addRootParam()::Parameter=" + parameter);
		SdpParameter param = new SdpParameter(parameter);
		_dataTree.add(param);
	}
	
	/**
	 * Precondition: lines[0] is an "m=" line. Cuts off the first block at the next "m=" line and
	 * recurses on the rest, so the recursion depth equals the section count; e.g. [m=video, a=x,
	 * m=audio] gives [m=video, a=x] and [m=audio].
	 */
	private void findMediaDescriptionBlocks(List<String> lines) {
		// only one line left
		if (lines.size() == 1) {
			addMediaDescriptionBlock(lines);
			return;
		}
		// find next media description block
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith("m=")) {
				addMediaDescriptionBlock(lines.subList(0, i));
				findMediaDescriptionBlocks(lines.subList(i, lines.size()));
				return;
			}
		}
		// last block found
		addMediaDescriptionBlock(lines);
	}
	
	public boolean containsSdpMediaDescriptionType( SdpMediaDescription.SdpMediaDescriptionType type ) {
		for ( SdpParameter parameter : _dataTree ) {
			if ( parameter instanceof SdpMediaDescription ) {
				SdpMediaDescription descr = (SdpMediaDescription) parameter;
				if ( descr.getSdpMediaDescription().equals(type) ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches case-insensitively against root lines and media "m=" lines only; attribute lines
	 * inside a media section are not searched.
	 */
	public SdpParameter getFirstParameterThatStartsWith(String startsWith) {
		String startsWithLow = startsWith.toLowerCase( Locale.US );
		for (SdpParameter parameter : _dataTree) {
			String line = parameter.getLineLowCase();
			if (line.startsWith(startsWithLow)) {
				return parameter;
			}
		}
		return null;
	}
	
	public SdpMediaDescription getSdpMediaDescription( SdpMediaDescription.SdpMediaDescriptionType type ) {
		for ( SdpParameter parameter : _dataTree ) {
			if ( parameter instanceof SdpMediaDescription ) {
				SdpMediaDescription descr = (SdpMediaDescription) parameter;
				if ( descr.getSdpMediaDescription().equals(type) ) {
					return descr;
				}
			}
		}
		return null;
	}
	
	public List<SdpMediaDescription> getSdpMediaDescriptions() {
		List<SdpMediaDescription> result = new ArrayList<>();
		for ( SdpParameter parameter : _dataTree ) {
			if ( parameter instanceof SdpMediaDescription ) {
				SdpMediaDescription descr = (SdpMediaDescription) parameter;
				result.add(descr);
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for ( int i = 0; i < _dataTree.size(); i++ ) {
			if ( i > 0 ) {
				builder.append("\n");
			}
			SdpParameter parameter = _dataTree.get(i);
			builder.append(parameter.toString());
		}
		return builder.toString();
	}
	
}
