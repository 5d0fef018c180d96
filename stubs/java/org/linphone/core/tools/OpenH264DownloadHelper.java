package org.linphone.core.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the SIP phone SDK: the helper that downloads the OpenH264 codec. The stand-in has
 * no codec to download, so downloadCodec() reports an error on the main thread.
 */
public class OpenH264DownloadHelper {

    private OpenH264DownloadHelperListener mListener;

    public OpenH264DownloadHelper() {
    }

    public void setOpenH264HelperListener(OpenH264DownloadHelperListener listener) {
        mListener = listener;
    }

    public void downloadCodec() {
        final OpenH264DownloadHelperListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnError("OpenH264 is not available: the SIP stand-in downloads no codec");
            }
        });
    }
}
