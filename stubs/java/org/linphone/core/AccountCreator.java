package org.linphone.core;

import android.util.Log;

/**
 * Stand-in for the SIP phone SDK: collects the fields of a SIP account and turns them into a
 * ProxyConfig of its core. Nothing is sent to a server.
 */
public class AccountCreator {

    private static final String TAG = "AccountCreator";

    private final Core mCore;
    private String mUsername;
    private String mDomain;
    private String mPassword;
    private String mDisplayName;
    private TransportType mTransport;
    private String mLanguage;
    private ProxyConfig mProxyConfig;

    AccountCreator(Core core) {
        mCore = core;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setTransport(TransportType transport) {
        mTransport = transport;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        mProxyConfig = proxyConfig;
    }

    /** Clears every field set so far. */
    public void reset() {
        mUsername = null;
        mDomain = null;
        mPassword = null;
        mDisplayName = null;
        mTransport = null;
        mLanguage = null;
        mProxyConfig = null;
    }

    /**
     * Creates an account from the fields, adds it to the core and makes it the default one.
     *
     * @return null when the username or the domain is missing
     */
    public ProxyConfig createProxyConfig() {
        if (mUsername == null || mUsername.isEmpty() || mDomain == null || mDomain.isEmpty()) {
            Log.e(TAG, "createProxyConfig: username and domain are required");
            return null;
        }
        Address identity = new Address(mUsername, mDomain);
        identity.setDisplayName(mDisplayName);
        ProxyConfig proxyConfig = new ProxyConfig(identity, mPassword,
                mTransport == null ? TransportType.Udp : mTransport);
        mCore.addProxyConfig(proxyConfig);
        return proxyConfig;
    }
}
