package app.liveplayer.streaming;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.core.util.Consumer;

/**
 * Hands a TextureView's surface texture on once it is there; the rest of its life is left to the
 * view.
 */
public class SurfaceListener implements TextureView.SurfaceTextureListener {

    private final Consumer<SurfaceTexture> onAvailable;

    public SurfaceListener(Consumer<SurfaceTexture> onAvailable) {
        this.onAvailable = onAvailable;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        onAvailable.accept(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
