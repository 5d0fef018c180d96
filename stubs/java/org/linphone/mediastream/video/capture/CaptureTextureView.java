package org.linphone.mediastream.video.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the SIP phone SDK: the view that shows the local camera preview. Here a plain
 * TextureView that can be declared in layouts; no camera is opened.
 */
public class CaptureTextureView extends TextureView {

    public CaptureTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
