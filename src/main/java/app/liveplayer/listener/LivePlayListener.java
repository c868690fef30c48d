package app.liveplayer.listener;

/**
 * What the live view hears of its stream.
 */
public interface LivePlayListener {

    void onPlaybackStarted();

    /** The stream paused or ended. */
    void onPlaybackPaused();

    /** The stream could not be set up or broke off. */
    void onVideoError();
}
