/*
 * Carries an MJPEG stream's width and height and reports VideoMode.MJPEG as its mode.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mjpeg;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

public class MjpegVideoFormatInfo extends VideoFormatInfo {
	@Override
	public VideoMode getVideoMode() {
		return VideoMode.MJPEG;
	}

	public MjpegVideoFormatInfo(final int width, final int height) {
		super(width, height);
	}
}
