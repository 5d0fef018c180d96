/*
 * No-op adapter for IjkVideoView.VideoViewClickListener; a subclass overrides only the click it
 * needs, and both callbacks otherwise do nothing.
 */
package com.ixravan.command.utils;

import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;

/**
 * IjkVideoView 点击回调的空实现，按需重写单击或双击
 */
public class SimpleIjkVideoViewClickListener implements IjkVideoView.VideoViewClickListener {

    @Override
    public void onSingleClick() {
    }

    @Override
    public void onDoubleClick() {
    }
}
