package org.linphone.core.tools;

/**
 * Stand-in for the SIP phone SDK: reports on the download of the OpenH264 codec.
 */
public interface OpenH264DownloadHelperListener {

    void OnProgress(int current, int max);

    void OnError(String error);
}
