package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer library: the player interface handed to the listeners.
 */
public interface IMediaPlayer {

    void start();

    void setVolume(float leftVolume, float rightVolume);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
