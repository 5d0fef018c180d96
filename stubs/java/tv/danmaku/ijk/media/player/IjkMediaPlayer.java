package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ijkplayer library's native player. It decodes nothing: it keeps the data
 * source and its playing, paused, stopped and volume state, and after prepareAsync() reports on
 * the main thread either prepared (a URL with a scheme and a host, not in FAILING_SOURCES) or an
 * error (anything else).
 */
public class IjkMediaPlayer implements IMediaPlayer {

    /** Data sources that fail to open, as a stream whose server is down; tries and tests fill it. */
    public static final Set<String> FAILING_SOURCES = new HashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mStopped;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * 异步准备，结果在主线程回调
     */
    public void prepareAsync() {
        mStopped = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = mDataSource == null ? null : Uri.parse(mDataSource);
                if (uri != null && !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())
                        && !FAILING_SOURCES.contains(mDataSource)) {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                } else if (mOnErrorListener != null) {
                    mOnErrorListener.onError(IjkMediaPlayer.this,
                            MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        });
    }

    @Override
    public void start() {
        mPlaying = true;
        mPaused = false;
        mStopped = false;
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            mPaused = true;
        }
    }

    public void stop() {
        mPlaying = false;
        mPaused = false;
        mStopped = true;
    }

    /**
     * 释放：丢弃尚未回调的准备结果和监听
     */
    public void release() {
        stop();
        mHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnErrorListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }
}
