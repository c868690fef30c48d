/*
 * Fixed video frame size, 1920 wide by 1080 high.
 */
package com.zenvalin.mobile_sdk.media_client.util;

public class Constants {
	public static final int VIDEO_WIDTH = 1920;
	public static final int VIDEO_HEIGHT = 1080;
}
