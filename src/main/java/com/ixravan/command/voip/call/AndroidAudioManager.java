/*
 * Wraps the system AudioManager, fetched once at construction. routeAudioToSpeaker switches to
 * communication mode and turns the speakerphone on, and only logs when no audio service was
 * available.
 */
package com.ixravan.command.voip.call;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * @brief 通话音频路由。
 */
public class AndroidAudioManager {
    private static final String TAG = "AndroidAudioManager";

    private final AudioManager mAudioManager;

    public AndroidAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 使用扬声器播放通话声音。 */
    public void routeAudioToSpeaker() {
        if (mAudioManager == null) {
            Log.e(TAG, "routeAudioToSpeaker: no audio service");
            return;
        }
        // Nothing in this class resets the mode or the speakerphone afterwards.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(true);
    }
}
