package com.norlenex.nubo.start;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Plays the part of the screen's renderer, which Robolectric leaves out: it gives a TextureView
 * its surface texture and tells the view's listener.
 */
public final class Renderer {

    private Renderer() {
    }

    public static void giveSurface(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 64, 48);
    }
}
