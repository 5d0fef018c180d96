package org.linphone.core;

import android.content.Context;

import org.linphone.core.tools.OpenH264DownloadHelper;

/**
 * Stand-in for the SIP phone SDK: the entry point that creates the core and the codec download
 * helper.
 */
public class Factory {

    private static Factory sInstance;

    public static synchronized Factory instance() {
        if (sInstance == null) {
            sInstance = new Factory();
        }
        return sInstance;
    }

    /** Creates a new core, ready at once. Its listeners are called on the main thread. */
    public Core createCore() {
        return new Core();
    }

    public OpenH264DownloadHelper createOpenH264DownloadHelper(Context context) {
        return new OpenH264DownloadHelper();
    }
}
