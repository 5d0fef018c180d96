package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: a SIP address (user, domain and display name), kept in memory.
 */
public class Address {

    private final String mUsername;
    private final String mDomain;
    private String mDisplayName;

    Address(String username, String domain) {
        mUsername = username;
        mDomain = domain;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    String getDomain() {
        return mDomain;
    }
}
