package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the SIP phone SDK: the SIP core, with no network and no media. It keeps in memory
 * what the app sets (accounts, codecs, microphone, video windows, presence, the loaded config) and
 * moves calls through their states: each change takes effect at once and is reported to the
 * listeners on the main thread, in order. The remote side of every call is played by
 * {@link FarEnd}.
 */
public class Core {

    private static final String TAG = "Core";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<CoreListenerStub> mListeners = new CopyOnWriteArrayList<>();
    private final List<Call> mCalls = new ArrayList<>();
    private final List<ProxyConfig> mProxyConfigs = new ArrayList<>();
    private ProxyConfig mDefaultProxyConfig;
    private final PayloadType[] mAudioPayloadTypes = {
            new PayloadType("opus", 48000),
            new PayloadType("speex", 16000),
            new PayloadType("speex", 8000),
            new PayloadType("PCMU", 8000),
            new PayloadType("PCMA", 8000),
            new PayloadType("G722", 8000),
            new PayloadType("GSM", 8000)
    };
    private final PayloadType[] mVideoPayloadTypes = {
            new PayloadType("VP8", 90000),
            new PayloadType("H264", 90000)
    };
    /** 已加载的配置：section 名 -> (entry 名 -> 值)。 */
    private final Map<String, Map<String, String>> mConfig = new LinkedHashMap<>();
    private boolean mMicEnabled = true;
    private boolean mNetworkReachable = true;
    private ConsolidatedPresence mPresence;
    private Object mNativeVideoWindow;
    private Object mNativePreviewWindow;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        mListeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        mListeners.remove(listener);
    }

    public AccountCreator createAccountCreator() {
        return new AccountCreator(this);
    }

    public ProxyConfig getDefaultProxyConfig() {
        return mDefaultProxyConfig;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return mAudioPayloadTypes;
    }

    public PayloadType[] getVideoPayloadTypes() {
        return mVideoPayloadTypes;
    }

    /**
     * Loads settings from an XML file: a {@code <config>} root holding {@code <section name="..">}
     * elements of {@code <entry name="..">value</entry>}. Sections named audio_codec_N or
     * video_codec_N (entries mime, rate, enabled) set the enabled flag of that codec. A missing or
     * unreadable file is logged as an error and changes nothing.
     */
    public void loadConfigFromXml(String path) {
        if (path == null || !new File(path).isFile()) {
            Log.e(TAG, "loadConfigFromXml: no such file: " + path);
            return;
        }
        Map<String, Map<String, String>> config = new LinkedHashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(path)).getDocumentElement();
            if (!"config".equals(root.getTagName())) {
                Log.e(TAG, "loadConfigFromXml: root is not <config> in " + path);
                return;
            }
            NodeList sections = root.getElementsByTagName("section");
            for (int i = 0; i < sections.getLength(); i++) {
                Element section = (Element) sections.item(i);
                Map<String, String> entries = new LinkedHashMap<>();
                NodeList children = section.getElementsByTagName("entry");
                for (int j = 0; j < children.getLength(); j++) {
                    Node entry = children.item(j);
                    entries.put(((Element) entry).getAttribute("name"), entry.getTextContent().trim());
                }
                config.put(section.getAttribute("name"), entries);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadConfigFromXml: cannot read " + path + ": " + e);
            return;
        }
        mConfig.putAll(config);
        for (Map.Entry<String, Map<String, String>> section : config.entrySet()) {
            if (section.getKey().startsWith("audio_codec_")) {
                applyCodecSection(mAudioPayloadTypes, section.getValue());
            } else if (section.getKey().startsWith("video_codec_")) {
                applyCodecSection(mVideoPayloadTypes, section.getValue());
            }
        }
        Log.i(TAG, "loadConfigFromXml: loaded " + config.size() + " sections from " + path);
    }

    private void applyCodecSection(PayloadType[] payloadTypes, Map<String, String> entries) {
        String mime = entries.get("mime");
        String rate = entries.get("rate");
        String enabled = entries.get("enabled");
        if (mime == null || rate == null || enabled == null) {
            return;
        }
        for (PayloadType pt : payloadTypes) {
            if (pt.getMimeType().equalsIgnoreCase(mime) && String.valueOf(pt.getClockRate()).equals(rate)) {
                pt.enable(!"0".equals(enabled));
            }
        }
    }

    public void setNativeVideoWindowId(Object window) {
        mNativeVideoWindow = window;
    }

    public void setNativePreviewWindowId(Object window) {
        mNativePreviewWindow = window;
    }

    public boolean micEnabled() {
        return mMicEnabled;
    }

    public void enableMic(boolean enabled) {
        mMicEnabled = enabled;
    }

    /** @return the latest call that has not ended, or null */
    public Call getCurrentCall() {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (!mCalls.get(i).isEnded()) {
                return mCalls.get(i);
            }
        }
        return null;
    }

    /** The stand-in has no media plugins: nothing to reload. */
    public void reloadMsPlugins(String path) {
        Log.i(TAG, "reloadMsPlugins: no media plugins in this stand-in");
    }

    public void terminateAllCalls() {
        for (Call call : new ArrayList<>(mCalls)) {
            call.terminate();
        }
    }

    /** While the network is unreachable, no call can be placed. */
    public void setNetworkReachable(boolean reachable) {
        mNetworkReachable = reachable;
    }

    public void setConsolidatedPresence(ConsolidatedPresence presence) {
        mPresence = presence;
    }

    /** @return the address of this user on the default account's domain, or null for an empty one */
    public Address interpretUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        return new Address(url, mDefaultProxyConfig == null ? null
                : mDefaultProxyConfig.getIdentity().getDomain());
    }

    /** @return a copy of the call's parameters, or default ones (no video) for a new call */
    public CallParams createCallParams(Call call) {
        return new CallParams(call != null && call.getCurrentParams().videoEnabled());
    }

    /**
     * Places a call: OutgoingInit, then OutgoingProgress. It stays there until the far end
     * answers or hangs up.
     *
     * @return the call, or null when the network is unreachable
     */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (!mNetworkReachable) {
            Log.e(TAG, "inviteAddressWithParams: network unreachable");
            return null;
        }
        Call call = new Call(this, address, params);
        mCalls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    void addProxyConfig(ProxyConfig proxyConfig) {
        mProxyConfigs.add(proxyConfig);
        mDefaultProxyConfig = proxyConfig;
    }

    Call receiveCall(Address from) {
        Call call = new Call(this, from, new CallParams(false));
        mCalls.add(call);
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    void onCallStateChanged(final Call call, final Call.State state, final String message) {
        if (state == Call.State.Released) {
            mCalls.remove(call);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub listener : mListeners) {
                    listener.onCallStateChanged(Core.this, call, state, message);
                }
            }
        });
    }

    boolean isNetworkReachable() {
        return mNetworkReachable;
    }
}
