package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: one codec the core can offer, with its mime type, clock rate
 * and whether it is enabled. No media is encoded.
 */
public class PayloadType {

    private final String mMimeType;
    private final int mClockRate;
    private boolean mEnabled = true;

    PayloadType(String mimeType, int clockRate) {
        mMimeType = mimeType;
        mClockRate = clockRate;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getClockRate() {
        return mClockRate;
    }

    public void enable(boolean enabled) {
        mEnabled = enabled;
    }
}
