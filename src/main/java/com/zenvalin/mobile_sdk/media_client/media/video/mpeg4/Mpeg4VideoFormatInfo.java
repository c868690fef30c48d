/*
 * Carries an MPEG-4 stream's width and height and reports VideoMode.MPEG4 as its mode.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

public class Mpeg4VideoFormatInfo extends VideoFormatInfo {
	@Override
	public VideoMode getVideoMode() {
		return VideoMode.MPEG4;
	}

	public Mpeg4VideoFormatInfo(final int width, final int height) {
		super(width, height);
	}
}
