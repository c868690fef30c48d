/*
 * Turns each JPEG-encoded frame into a Bitmap and paints it onto the output Surface through a
 * locked Canvas, stretched to the full canvas over a solid background color. Nothing is set up in
 * configure or cleared in flush, so decode can run straight after construction; release releases
 * the surface given to the constructor.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MjpegDecoder extends VideoDecoder {
	private static final String TAG = "MjpegDecoder";

	private static final int POSITIVE_RESULT = 0;
	private static final int NEGATIVE_RESULT = -1;

	private final Surface _surface;

	private final int _bgColor;

	public MjpegDecoder(final Surface surface, final int bgColor) {
		_surface = surface;
		this._bgColor = bgColor;
	}

	@Override
	public void configure(final String hexConfigBlob) throws IOException {
		// to do nothing on configure, init on construction
	}

	/**
	 * Returns 0 when a frame was drawn, and -1 when data is null, the bytes do not decode, or the
	 * canvas cannot be locked or comes back null.
	 */
	@Override
	public int decode(final byte[] data) {
		if (data == null) {
			return -1;
		}

		final Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		if (bmp == null) {
			Log.e(TAG, "decode()::Bitmap is NULL");
			return NEGATIVE_RESULT;
		}

		final Canvas canvas;
		try {
			// A null dirty rect locks the whole surface.
			canvas = _surface.lockCanvas(null);
		} catch (IllegalArgumentException iae) {
			return NEGATIVE_RESULT;
		}
		if (canvas != null) {
			final Rect destRect = new Rect();
			destRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
			Log.d(TAG, "decode()::destRect = " + destRect);
			canvas.drawColor(_bgColor);
			// A null source rect takes the whole bitmap and scales it into destRect, so aspect
			// ratio is not kept: a 640x480 frame on a 1080x1920 canvas is drawn at 1080x1920.
			canvas.drawBitmap(bmp, null, destRect, null);
			_surface.unlockCanvasAndPost(canvas);

			return POSITIVE_RESULT;
		}
		Log.e(TAG, "decode()::Canvas is NULL");
		return NEGATIVE_RESULT;
	}

	@Override
	public void flush() {
		// to do nothing, no flush needed
	}

	@Override
	public void release() {
		_surface.release();
		Log.v(TAG, "release()::Done");
	}
}
