/*
 * The view holds at most one IjkMediaPlayer, which is shared by openVideo, pause, isPlaying and
 * stopPlayback; each new address releases the previous player before a new one is created. Opening
 * needs both an address and a render layer, so calling setVideoURI before
 * setRender(RENDER_SURFACE_VIEW) only stores the address, and adding the layer afterwards does not
 * open it by itself. Every touch is consumed and passed to a gesture detector. The selected state
 * is drawn as a border after the children are drawn.
 */
package com.ixravan.command.player.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放窗口：一个可选的 SurfaceView 渲染层加一个播放器。
 * setVideoPath/setVideoURI 在已设置渲染层时打开播放器，准备好后自动开始播放；
 * 单击/双击交给 VideoViewClickListener，选中时画橙色边框。
 */
public class IjkVideoView extends FrameLayout {

    /** 无渲染层 */
    public static final int RENDER_NONE = 0;
    /** SurfaceView 渲染层 */
    public static final int RENDER_SURFACE_VIEW = 1;
    /** 画面铺满窗口 */
    public static final int AR_MATCH_PARENT = 3;

    private Uri mUri;
    private IjkMediaPlayer mMediaPlayer;
    private SurfaceView mRenderView;
    private int mAspectRatio = AR_MATCH_PARENT;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private VideoViewClickListener mVideoViewClickListener;
    private final GestureDetector mGestureDetector;
    private final Paint mSelectedPaint = new Paint();

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The selection border is an orange stroke whose width is 3 dp converted to pixels, for
        // example 3 × 2.0 density = 6 px.
        mSelectedPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mVideoViewClickListener != null) {
                    mVideoViewClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mVideoViewClickListener != null) {
                    mVideoViewClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /**
     * 设置渲染层：RENDER_NONE 移除，RENDER_SURFACE_VIEW 添加 SurfaceView。不影响播放器。
     */
    public void setRender(int render) {
        if (render == RENDER_SURFACE_VIEW) {
            // A repeated call with RENDER_SURFACE_VIEW keeps the existing surface instead of
            // adding a second one.
            if (mRenderView == null) {
                mRenderView = new SurfaceView(getContext());
                // Index 0 puts the surface beneath any other children of this frame, so overlays
                // stay on top.
                addView(mRenderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        } else if (mRenderView != null) {
            // Any value other than RENDER_SURFACE_VIEW removes the layer, not only RENDER_NONE;
            // the player and the address are left as they are.
            removeView(mRenderView);
            mRenderView = null;
        }
    }

    /**
     * 当前渲染层，没有时为 null
     */
    public View getRenderView() {
        return mRenderView;
    }

    /**
     * 画面比例。播放器不解码、没有视频尺寸，所以渲染层总是铺满窗口。
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * 记下地址；已设置渲染层时重新打开播放器，准备好后开始播放。
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    /**
     * 最近一次设置的地址（含 "?N" 后缀），停止播放或移除渲染层后仍保留
     */
    public Uri getVideoUri() {
        return mUri;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * 出错时只回调该监听，不弹任何提示
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void openVideo() {
        // Without an address or a render layer nothing is opened, and any player already running
        // keeps going because the release below is skipped.
        if (mUri == null || mRenderView == null) {
            return;
        }
        // The old player is released first so that this view never drives two players at once.
        releasePlayer();
        final IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The outside listener is told before start, so it sees the player not yet
                // started.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // start is called only if the outside listener has not already started playback.
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // With no listener set, the error is returned as not handled (false).
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setDataSource(mUri.toString());
        // Preparation runs asynchronously; the onPrepared callback above fires later on this same
        // player.
        player.prepareAsync();
        // The player is stored after it is set up so that pause, isPlaying and the next release
        // act on it.
        mMediaPlayer = player;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field turns pause and isPlaying into no-ops until the next open.
            mMediaPlayer = null;
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 停止并释放播放器，保留地址
     */
    public void stopPlayback() {
        releasePlayer();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setVideoViewClickListener(VideoViewClickListener listener) {
        mVideoViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always returning true makes this view claim every touch sequence, so parents do not
        // receive these taps.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so that they do not paint over it.
        super.dispatchDraw(canvas);
        if (isSelected()) {
            // The rectangle is inset by half the stroke because a stroke is centred on its edge;
            // with a 6 px stroke the rectangle starts at 3 px, so the whole line stays inside the
            // view.
            float half = mSelectedPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mSelectedPaint);
        }
    }

    /**
     * 单击、双击回调
     */
    public interface VideoViewClickListener {
        void onSingleClick();

        void onDoubleClick();
    }
}
