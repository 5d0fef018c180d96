/*
 * Serves as the abstract base for the app's activities: it inflates the subclass layout, binds
 * views, calls init, keeps one activity launch from stacking on another, and drives SIP setup and
 * a floating call window. startZhphoneServiceAndThread leads to onServiceReady, which reads stored
 * SIP credentials and, only when all four are present, registers this activity as the call-status
 * listener and configures the Linphone account, codecs and video. The call callbacks then build,
 * update and tear down one overlay window added through WindowManager, and its buttons route to
 * onClick. The window views, the current call and the call-update listener are fields shared by
 * all of these callbacks.
 */
package com.ixravan.command.ui.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.service.ServiceWaitThread;
import com.ixravan.command.service.ServiceWaitThreadListener;
import com.ixravan.command.service.ZhphoneService;
import com.ixravan.command.utils.ActivityUtils;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.voip.ZHPhoneContext;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.ZHPhonePreferences;
import com.ixravan.command.voip.call.AndroidAudioManager;
import com.ixravan.command.voip.call.CallManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.mediastream.video.capture.CaptureTextureView;

public abstract class BaseActivity extends AppCompatActivity implements ServiceWaitThreadListener,
        ZHPhoneContext.CallStatusListener, View.OnClickListener {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Set to this in onCreate so subclasses and the intent helpers can use the activity as a
     * Context.
     */
    protected BaseActivity mContext;
    /**
     * Inflates both the subclass layout and the floating call window layout.
     */
    protected LayoutInflater mInflater;

    private Unbinder mUnBinder;
    private Intent mIntent;
    /**
     * Set by the startActivity helpers to ignore further launches until onResume or
     * onActivityResult clears it, so a double tap opens only one screen.
     */
    private boolean isStartActivity = false;
    /**
     * Kept so onDestroy can interrupt it if it is still alive.
     */
    private ServiceWaitThread serviceWaitThread;

    /**
     * Offset between the window position and the raw touch point, stored on ACTION_DOWN and added
     * back on ACTION_MOVE in moveView.
     */
    private float mDownX;
    private float mDownY;
    private WindowManager mWindowManager;
    /**
     * Non-null only while a call window is attached to mWindowManager, and most call callbacks use
     * it as the "window is showing" flag.
     */
    private View mFloatWindowView;
    /**
     * The call that the window buttons act on; answer and the open-door DTMF use it.
     */
    private Call mCall;
    private Chronometer callTimer;
    /**
     * These views are looked up anew each time a call window is inflated, so they point into the
     * latest window and stay null until the first one is built.
     */
    private TextView tvCallNum, tvDirection,tvAnswer, tvHangup, tvHangup2, tvOpenDoor, tvMicroToggle;
    private ImageView ivAnswer, ivHangup, ivHangup2, ivOpenDoor, ivMicroToggle;
    private TextureView mRemoteView;
    private CaptureTextureView mLocalPreview;
    /**
     * Listener added in onCallStarted and removed in onHangupCall, kept here so removeListener
     * gets the same instance.
     */
    private CoreListenerStub mCallUpdateListener;


    /**
     * Must return a non-zero layout resource, or onCreate throws.
     */
    protected abstract int getLayoutId();

    /**
     * Called at the end of onCreate, after the layout is set, views are bound and mWindowManager
     * is set, so subclasses may use all of them here.
     */
    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ActivityUtils; onDestroy removes it again.
        ActivityUtils.addActivity(this);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        if (getLayoutId() != 0) {
            // The layout is inflated with no parent and then passed to setContentView.
            setContentView(mInflater.inflate(getLayoutId(), null));
        } else {
            throw new RuntimeException("layoutId cannot be zero.");
        }
        // Binding has to follow setContentView, because ButterKnife looks the views up in the
        // content that is already set.
        mUnBinder = ButterKnife.bind(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        init();
    }

    // 检测是否有悬浮窗权限
    protected boolean checkOverlayPermission(Context context) {
        // Three branches by API level: before M through reflection on AppOpsManager, M up to O
        // only through Settings.canDrawOverlays, and O or later accepting either canDrawOverlays
        // or an allowed app-op mode.
        boolean result = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            try {
                // Before M, Context.APP_OPS_SERVICE and AppOpsManager.checkOp are reached by
                // reflection, and any failure along the way is caught below and reported as no
                // permission.
                Class<?> clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String serviceName = (String) object;
                Method method = clazz.getMethod("getSystemService", String.class);
                Object systemService = method.invoke(context, serviceName);
                Class<?> managerClazz = Class.forName("android.app.AppOpsManager");
                Field modeField = managerClazz.getDeclaredField("MODE_ALLOWED");
                modeField.setAccessible(true);
                Method checkOp = managerClazz.getMethod("checkOp", int.class, int.class, String.class);
                // Checks op code 24 for the calling uid and package, then compares the result with
                // the MODE_ALLOWED constant read from the class.
                int mode = (Integer) checkOp.invoke(systemService, 24, Binder.getCallingUid(), context.getPackageName());
                return mode == modeField.getInt(managerClazz);
            } catch (Exception e) {
                Log.e(TAG, "checkOverlayPermission error: "+e);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                Log.d(TAG, "8.0以及以上版本 appOpsManager == null， return false.");
                return false;
            }
            // checkOpNoThrow reports a mode instead of throwing, and the result is only logged and
            // ORed with canDrawOverlays.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            Log.d(TAG, "8.0以及以上版本 checkOverlayPermission: AppOpsManager.MODE_ALLOWED=" + mode);
            return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }

    }

    // Activity上调起系统权限设置界面
    protected void requestOverlayPermission(Activity activity, int requestCode) {
        try {
            // Opens the system overlay settings screen for this app's package; the result comes
            // back through onActivityResult with requestCode.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // If no screen can handle the intent, the exception is caught and the user is told to
            // grant the permission by hand.
            ToastUtils.showLong("请手动开启悬浮窗权限或在应用上层显示的权限！");
        }
    }


    public void startZhphoneServiceAndThread() {
        Log.i(TAG, "startZhphoneServiceAndThread: >>>>>>>>>>>>>>>");
        // When the service already reports ready, onServiceReady runs at once on this thread and
        // no wait thread is started.
        if (ZhphoneService.isReady()) {
            Log.d(TAG, "Zhphone service is ready.");
            onServiceReady();
        } else {
            Log.d(TAG, "start ZhphoneService And Thread.");
            Intent intent = new Intent().setClass(mContext, ZhphoneService.class);
            startService(intent);

            // The wait thread gets this activity as its ServiceWaitThreadListener; onDestroy
            // interrupts it if it is still alive.
            serviceWaitThread = new ServiceWaitThread(this);
            serviceWaitThread.start();
        }
    }

    @Override
    public void onServiceReady() {
        Log.i(TAG, "onServiceReady: ");

        SPUtils spUtils = SPUtils.getInstance();
        String sipServer = spUtils.getString(ConstantValue.SIP_SERVER);
        String serverPwd = spUtils.getString(ConstantValue.SERVER_PWD);
        String sipNum = spUtils.getString(ConstantValue.SIP_NUM);
        String sipPwd = spUtils.getString(ConstantValue.SIP_PWD);

        // All four stored values must be non-empty or registration is skipped and no call listener
        // is set; serverPwd only gates this check and is not passed to configureAccount.
        if (TextUtils.isEmpty(sipServer) || TextUtils.isEmpty(serverPwd)
                || TextUtils.isEmpty(sipNum) || TextUtils.isEmpty(sipPwd)) {
            Log.d(TAG, "onServiceReady: 跳过注册。");
            return;
        }

        // 绑定来电监听器
        ZHPhoneContext.instance().setCallStatusListener(this);

        configureAccount(sipServer, sipNum, sipPwd);
    }


    /**
     * The steps run in a set order: load the default XML config and reset the account creator,
     * fill in the credentials, build and finish the proxy config, enable codecs and video, then go
     * online and broadcast. If the core, the manager or the proxy config is null, it returns early
     * without sending the broadcast.
     */
    private void configureAccount(String serverIp, String sipNum, String sipPwd) {

        Log.d(TAG, "configureAccount: serverIp=" + serverIp + ", sipNum=" + sipNum);

        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            Log.e(TAG, "configureAccount: Linphone core is null.");
            return;
        }

        ZHPhoneManager manager = ZHPhoneManager.getInstance();
        if (manager == null) {
            Log.e(TAG, "configureAccount: manager == null");
            return;
        }

        ZHPhonePreferences prefs = ZHPhonePreferences.instance();

        // This must come before the credentials are set, because the reset inside clears the
        // account creator fields.
        reloadDefaultAccountCreatorConfig(prefs.getDefaultDynamicConfigFile());

        // 将PushNotification disable
        ProxyConfig proxyConfig = core.getDefaultProxyConfig();
        // Only affects a default proxy config that already exists before the new one is created
        // below.
        if (proxyConfig != null) {
            proxyConfig.setPushNotificationAllowed(false);
        }

        AccountCreator accountCreator = manager.getAccountCreator();

        // The SIP number is used as both the username and the display name, and serverIp becomes
        // the domain.
        accountCreator.setUsername(sipNum);
        accountCreator.setDomain(serverIp);
        accountCreator.setPassword(sipPwd);
        accountCreator.setDisplayName(sipNum);

        // Registration always uses UDP transport.
        accountCreator.setTransport(TransportType.Udp);

        ProxyConfig cfg = accountCreator.createProxyConfig();
        if (cfg == null) {
            Log.e(TAG, "configureAccount: AccountCreator createProxyConfig return null.");
            return;
        }
        // 强制清理prefix
        cfg.setDialPrefix("");
        // Registration expiry is set to 60 seconds.
        cfg.setExpires(60);
        // 注册设置
        cfg.done();
        // The finished config goes back to the account creator after done() has applied the
        // settings above.
        accountCreator.setProxyConfig(cfg);

        // Enables opus at 48000 or 8000 Hz, speex, PCMU and PCMA at 8000 Hz, and G722 at 8000 or
        // 16000 Hz. Payload types that match none of these checks keep whatever state they already
        // had, since none is disabled here.
        PayloadType[] audioPayloadTypes = core.getAudioPayloadTypes();
        for (PayloadType pt : audioPayloadTypes) {
            String mime = pt.getMimeType();
            int rate = pt.getClockRate();

            if (mime.equals("opus") && (rate == 48000 || rate == 8000) ) {
                pt.enable(true);
            }
            if (mime.equals("speex") && rate == 8000) {
                pt.enable(true);
            }
            if (mime.equals("PCMU") && rate == 8000) {
                pt.enable(true);
            }
            if (mime.equals("PCMA") && rate == 8000) {
                pt.enable(true);
            }
            if (mime.equals("G722") && (rate == 8000 || rate == 16000)) {
                pt.enable(true);
            }
        }

        // Every video payload type the core offers is enabled.
        PayloadType[] videoPayloadTypes = core.getVideoPayloadTypes();
        for (PayloadType pt : videoPayloadTypes) {
            pt.enable(true);
        }

        // 开启视频
        prefs.enableVideo(true);
        prefs.setInitiateVideoCall(true);
        // 自动接受对方发来的视频
        prefs.setAutomaticallyAcceptVideoRequests(true);

        // Marks the manager online.
        manager.changeStatusToOnline();

        Log.i(TAG, "configureAccount: 本地坐席注册结束。");
        // Sent as soon as configuration finishes, without waiting for a registration state from
        // the core.
        sendBroadcast(new Intent(ConstantValue.ACTION_SIP_REGISTER_SUCCESS));

    }

    private void reloadDefaultAccountCreatorConfig(String configPath) {
        Core core = ZHPhoneManager.getCore();
        if (core != null) {
            // Loads the config from the given XML file and then resets the account creator,
            // setting its language from the device locale, for example "en" or "zh".
            core.loadConfigFromXml(configPath);
            AccountCreator accountCreator = ZHPhoneManager.getInstance().getAccountCreator();
            accountCreator.reset();
            accountCreator.setLanguage(Locale.getDefault().getLanguage());
        }
    }

    /**
     * Launches cls at most once until isStartActivity is cleared; a call while the flag is set
     * does nothing.
     */
    public void startActivity(Class<? extends Activity> cls) {
        if (isStartActivity) {
            return;
        }
        isStartActivity = true;
        initIntent(cls);
        startActivity();
    }

    /**
     * Creates mIntent only when it is null and otherwise reuses it, so extras from putExtra stay
     * on it until onActivityResult sets it back to null; a null cls leaves the target class
     * unchanged.
     */
    public void initIntent(Class<? extends Activity> cls) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        if (cls != null) {
            mIntent.setClass(mContext, cls);
        }
    }

    /**
     * Does nothing when mIntent is null.
     */
    private void startActivity() {
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    /**
     * Adds the extra before the class is set; both go onto the same reused mIntent.
     */
    public void startActivity(String name, Object value, Class<? extends Activity> cls) {
        if (isStartActivity) {
            return;
        }
        isStartActivity = true;
        putExtra(name, value);
        initIntent(cls);
        startActivity();
    }

    /**
     * A null name or value adds nothing, and a value that matches none of the type checks is not
     * added either. Integer and String are tested before the Serializable branch, so they use
     * their own typed putExtra overloads.
     */
    public void putExtra(String name, Object value) {
        initIntent(null);
        if (mIntent != null && name != null && value != null) {
            if (value instanceof Integer) {
                mIntent.putExtra(name, (Integer) value);
            } else if (value instanceof String) {
                mIntent.putExtra(name, (String) value);
            } else if (value instanceof Serializable) {
                mIntent.putExtra(name, (Serializable) value);
            } else if (value instanceof Boolean) {
                mIntent.putExtra(name, (Boolean) value);
            } else if (value instanceof Long) {
                mIntent.putExtra(name, (Long) value);
            } else if (value instanceof Double) {
                mIntent.putExtra(name, (Double) value);
            }
        }
    }

    /**
     * Guarded by the same isStartActivity flag as the other launch helpers.
     */
    public void startActivityForResult(Class<? extends Activity> cls, int requestCode) {
        if (isStartActivity) {
            return;
        }
        isStartActivity = true;
        initIntent(cls);
        startActivityForResult(requestCode);
    }

    /**
     * Forwards the shared mIntent to the framework startActivityForResult.
     */
    private void startActivityForResult(int requestCode) {
        if (mIntent != null) {
            startActivityForResult(mIntent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dropping mIntent here means the next launch starts from a fresh intent with no old
        // extras.
        mIntent = null;
        isStartActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen allows launches again, including after startActivity, which is
        // not cleared anywhere else.
        isStartActivity = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(this);

        // If a call window is still showing, the call is ended before the window is removed, so no
        // overlay stays attached to the WindowManager of a destroyed activity.
        if (mFloatWindowView != null) {
            if (ZHPhoneManager.getCore() != null) {
                CallManager callManager = ZHPhoneManager.getCallManager();
                if (callManager != null) {
                    callManager.terminateCurrentCallOrConferenceOrAll();
                }
            }

            mWindowManager.removeView(mFloatWindowView);
            mFloatWindowView = null;
        }

        if (mUnBinder != null) {
            mUnBinder.unbind();
        }

        // Only a thread that is still alive is interrupted, and the reference is dropped either
        // way.
        if (serviceWaitThread != null && serviceWaitThread.isAlive()) {
            try {
                serviceWaitThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceWaitThread = null;
            }
        }
    }


    @Override
    public void onIncomingReceived(final Call call) {
        Log.i(TAG, "onIncomingReceived: ");
        // 判断权限
        if (!checkOverlayPermission(this)) {
            ToastUtils.showShort("请前往系统设置开启悬浮窗权限或在应用上层显示的权限！");
            return;
        }
        // A second incoming call while a window is open keeps the window and its buttons on the
        // call it shows.
        if (mFloatWindowView != null) {
            Log.i(TAG, "onIncomingReceived: mFloatWindowView != null, return....");
            return;
        }
        // Recorded only after both checks pass, so a call that is turned away does not replace the
        // call the window shows.
        this.mCall = call;

        mFloatWindowView = mInflater.inflate(R.layout.float_layout_call, null);

        tvCallNum = mFloatWindowView.findViewById(R.id.tv_call_num);
        tvDirection = mFloatWindowView.findViewById(R.id.tv_call_direction);
        callTimer = mFloatWindowView.findViewById(R.id.call_timer);
        ivAnswer = mFloatWindowView.findViewById(R.id.iv_answer);
        tvAnswer = mFloatWindowView.findViewById(R.id.tv_answer);
        ivHangup = mFloatWindowView.findViewById(R.id.iv_hang_up);
        tvHangup = mFloatWindowView.findViewById(R.id.tv_hang_up);
        ivHangup2 = mFloatWindowView.findViewById(R.id.iv_hang_up2);
        tvHangup2 = mFloatWindowView.findViewById(R.id.tv_hang_up2);
        ivMicroToggle = mFloatWindowView.findViewById(R.id.iv_microphone_toggle);
        tvMicroToggle = mFloatWindowView.findViewById(R.id.tv_microphone_toggle);
        ivOpenDoor = mFloatWindowView.findViewById(R.id.iv_open_door);
        tvOpenDoor = mFloatWindowView.findViewById(R.id.tv_open_door);

        mRemoteView = mFloatWindowView.findViewById(R.id.remote_video_texture);
        mLocalPreview = mFloatWindowView.findViewById(R.id.local_preview_texture);

        // Shows the username part of the caller's SIP address.
        tvCallNum.setText(call.getRemoteAddress().getUsername());

        tvDirection.setText("来电");

        // Incoming layout shows only answer and the second hang-up button; the hang-up, microphone
        // and open-door controls appear once the call is answered or started.
        ivMicroToggle.setVisibility(View.GONE);
        tvMicroToggle.setVisibility(View.GONE);
        ivOpenDoor.setVisibility(View.GONE);
        tvOpenDoor.setVisibility(View.GONE);

        ivHangup.setVisibility(View.GONE);
        tvHangup.setVisibility(View.GONE);

        ivAnswer.setVisibility(View.VISIBLE);
        tvAnswer.setVisibility(View.VISIBLE);
        ivHangup2.setVisibility(View.VISIBLE);
        tvHangup2.setVisibility(View.VISIBLE);

        // 依次设置点击事件
        ivAnswer.setOnClickListener(this);
        tvAnswer.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
        tvHangup.setOnClickListener(this);
        ivHangup2.setOnClickListener(this);
        tvHangup2.setOnClickListener(this);
        ivMicroToggle.setOnClickListener(this);
        tvMicroToggle.setOnClickListener(this);
        ivOpenDoor.setOnClickListener(this);
        tvOpenDoor.setOnClickListener(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used from O onward and TYPE_PHONE before it.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // The same px700 dimension is used for the width, the height and both starting offsets, so
        // the window is square and starts that many pixels from its origin on each axis.
        int x = mContext.getResources().getDimensionPixelSize(R.dimen.px700);
        int y = mContext.getResources().getDimensionPixelSize(R.dimen.px700);
        params.width = x;
        params.height = y;
        params.x = x;
        params.y = y;
        // The window takes no focus and lets touches outside it pass through to what lies beneath,
        // and it keeps the screen on while shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // 添加触摸监听器
        mFloatWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // moveView changes this same params object, so each drag continues from the last
                // position.
                return moveView(v, event, params);
            }
        });

        // Must follow all setup above; after this, mFloatWindowView being non-null means the
        // window is showing.
        mWindowManager.addView(mFloatWindowView, params);

        // 判断是否为免提接听
        boolean isFreePick = SPUtils.getInstance().getBoolean(ConstantValue.FLAG_FREE_PICK, true);

        if (isFreePick) {
            // 免提接听
            Handler handler = new Handler();
            // Answers after 1000 ms; by then the window and its buttons exist, which onAnswerCall
            // needs when it swaps the button visibility.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnswerCall();
                }
            }, 1000);

        }


    }

    @Override
    public void onOutgoingStarted(final Call call) {
        Log.i(TAG, "onOutgoingStarted: ");

        // 判断权限
        if (!checkOverlayPermission(this)) {
            ToastUtils.showShort("请前往系统设置开启悬浮窗权限或在应用上层显示的权限！");
            return;
        }

        // Unlike the incoming path, mCall is replaced before the window check, so a later outgoing
        // call becomes the target of the buttons even when an existing window is kept.
        this.mCall = call;

        if (mFloatWindowView != null) {
            return;
        }

        mFloatWindowView = mInflater.inflate(R.layout.float_layout_call, null);

        tvCallNum = mFloatWindowView.findViewById(R.id.tv_call_num);
        tvDirection = mFloatWindowView.findViewById(R.id.tv_call_direction);
        callTimer = mFloatWindowView.findViewById(R.id.call_timer);
        ivAnswer = mFloatWindowView.findViewById(R.id.iv_answer);
        tvAnswer = mFloatWindowView.findViewById(R.id.tv_answer);
        ivHangup = mFloatWindowView.findViewById(R.id.iv_hang_up);
        tvHangup = mFloatWindowView.findViewById(R.id.tv_hang_up);
        ivHangup2 = mFloatWindowView.findViewById(R.id.iv_hang_up2);
        tvHangup2 = mFloatWindowView.findViewById(R.id.tv_hang_up2);
        ivMicroToggle = mFloatWindowView.findViewById(R.id.iv_microphone_toggle);
        tvMicroToggle = mFloatWindowView.findViewById(R.id.tv_microphone_toggle);
        ivOpenDoor = mFloatWindowView.findViewById(R.id.iv_open_door);
        tvOpenDoor = mFloatWindowView.findViewById(R.id.tv_open_door);

        mRemoteView = mFloatWindowView.findViewById(R.id.remote_video_texture);
        mLocalPreview = mFloatWindowView.findViewById(R.id.local_preview_texture);

        tvCallNum.setText(call.getRemoteAddress().getUsername());
        tvDirection.setText("去电");
        // Outgoing layout shows only the second hang-up button until the call starts.
        ivAnswer.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.GONE);

        ivHangup.setVisibility(View.GONE);
        tvHangup.setVisibility(View.GONE);
        ivMicroToggle.setVisibility(View.GONE);
        tvMicroToggle.setVisibility(View.GONE);
        ivOpenDoor.setVisibility(View.GONE);
        tvOpenDoor.setVisibility(View.GONE);

        ivHangup2.setVisibility(View.VISIBLE);
        tvHangup2.setVisibility(View.VISIBLE);

        // 依次设置点击事件
        ivAnswer.setOnClickListener(this);
        tvAnswer.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
        tvHangup.setOnClickListener(this);
        ivHangup2.setOnClickListener(this);
        tvHangup2.setOnClickListener(this);
        ivMicroToggle.setOnClickListener(this);
        tvMicroToggle.setOnClickListener(this);
        ivOpenDoor.setOnClickListener(this);
        tvOpenDoor.setOnClickListener(this);

        // Same window type, size, position and flags as the incoming window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        int x = mContext.getResources().getDimensionPixelSize(R.dimen.px700);
        int y = mContext.getResources().getDimensionPixelSize(R.dimen.px700);
        params.width = x;
        params.height = y;
        params.x = x;
        params.y = y;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // 添加触摸监听器
        mFloatWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return moveView(v, event, params);
            }
        });

        mWindowManager.addView(mFloatWindowView, params);

    }

    @Override
    public void onCallStarted(final Call call) {
        Log.i(TAG, "onCallStarted: ");
        // mCall is updated even when no window is showing.
        this.mCall = call;
        // 无悬浮窗权限时未显示悬浮窗
        if (mFloatWindowView == null) {
            return;
        }

        // 展示计时器
        callTimer.setVisibility(View.VISIBLE);
        // The base is moved back by the call duration, so the timer shows time already elapsed: a
        // call 5 seconds old gets a base 5000 ms before now and reads 00:05.
        callTimer.setBase(SystemClock.elapsedRealtime() - (call.getDuration() * 1000));
        callTimer.start();

        // 设置画面监听
        Core core = ZHPhoneManager.getCore();
        if (core != null) {
            // Points remote video and local preview at the window's texture views; onHangupCall
            // sets both back to null.
            core.setNativeVideoWindowId(mRemoteView);
            core.setNativePreviewWindowId(mLocalPreview);
            // A listener is added on every onCallStarted and removed at hang-up. It declines remote
            // update requests only while video is disabled in the preferences.
            core.addListener(mCallUpdateListener = new CoreListenerStub() {
                @Override
                public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                    if (state == Call.State.UpdatedByRemote) {
                        if (!ZHPhonePreferences.instance().isVideoEnabled()) {
                            ZHPhoneManager.getCallManager().acceptCallUpdate(false);
                        }
                    }
                }
            });
        }

        // 开启音视频
        ZHPhoneManager.getCallManager().addVideo();

        // Switches to the in-call layout, the same one onAnswerCall sets.
        ivAnswer.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.GONE);
        ivHangup2.setVisibility(View.GONE);
        tvHangup2.setVisibility(View.GONE);

        ivMicroToggle.setVisibility(View.VISIBLE);
        tvMicroToggle.setVisibility(View.VISIBLE);
        ivOpenDoor.setVisibility(View.VISIBLE);
        tvOpenDoor.setVisibility(View.VISIBLE);

        ivHangup.setVisibility(View.VISIBLE);
        tvHangup.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCallEnd(Call call) {
        Log.i(TAG, "onCallEnd: ");
        // 释放资源
        onHangupCall();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_answer:
            case R.id.tv_answer:
                // 点击接听
                onAnswerCall();
                break;
            case R.id.iv_hang_up:
            case R.id.tv_hang_up:
            case R.id.iv_hang_up2:
            case R.id.tv_hang_up2:
                // 点击挂断
                Log.i(TAG, "onClick: 点击挂断。");
                onHangupCall();
                break;
            case R.id.iv_microphone_toggle:
            case R.id.tv_microphone_toggle:
                toggleMic();
                break;
            case R.id.iv_open_door:
            case R.id.tv_open_door:
                // The door command is sent only when isFastClick reports false and a call is
                // known.
                if (!FastClickUtils.isFastClick()) {
                    if (mCall != null) {
                        Log.i(TAG, "onClick: ----- 发送开门指令 ------");
                        // Sends DTMF '*' on the current call.
                        mCall.sendDtmf('*');
                    }
                }
                break;
            default:
                break;
        }
    }

    private void toggleMic() {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            Log.e(TAG, "toggleMic: mCore == null");
            return;
        }

        // Flips the core's microphone state, and the icon then shows the new state.
        boolean isMicEnabled = !core.micEnabled();
        core.enableMic(isMicEnabled);
        // The icon is null until a call window has been inflated.
        if (ivMicroToggle != null) {
            ivMicroToggle.setImageResource(isMicEnabled ?
                    R.drawable.ic_microphone : R.drawable.ic_microphone_mute);
        }
    }

    /**
     * 挂断电话
     */
    private void onHangupCall() {

        // If the core or the call manager is missing, it returns before any cleanup, so the window
        // and listener stay as they are.
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            Log.i(TAG, "ZHPhoneManager.getCore() == null");
            return;
        }

        CallManager callManager = ZHPhoneManager.getCallManager();
        if (callManager == null) {
            Log.i(TAG, "CallManager is null.");
            return;
        }

        // Ends the current call, conference or all calls before the UI and video surfaces are
        // released; mCall itself is not cleared here.
        callManager.terminateCurrentCallOrConferenceOrAll();
        // 未显示过悬浮窗（无悬浮窗权限）时没有计时器
        if (callTimer != null) {
            callTimer.stop();
        }
        // 禁止画面监听
        core.setNativeVideoWindowId(null);
        core.setNativePreviewWindowId(null);
        if (mCallUpdateListener != null) {
            core.removeListener(mCallUpdateListener);
            mCallUpdateListener = null;
        }

        // Removing the window and setting the field to null lets the next call build a new window.
        if (mFloatWindowView != null) {
            mWindowManager.removeView(mFloatWindowView);
            mFloatWindowView = null;
        }

    }

    private void onAnswerCall() {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            Log.i(TAG, "onAnswerCall: Linphone core is null.");
            return;
        }

        CallManager callManager = ZHPhoneManager.getCallManager();
        if (callManager == null) {
            Log.i(TAG, "onAnswerCall: CallManager is null.");
            return;
        }

        // Falls back to the core's current call when no call was recorded.
        if (mCall == null) {
            mCall = core.getCurrentCall();
        }
        if (mCall == null) {
            Log.i(TAG, "onAnswerCall: call is null.");
            return;
        }

        // Accepts the call and then sends audio to the speaker.
        callManager.acceptCall(mCall);

        AndroidAudioManager audioManager = ZHPhoneManager.getAudioManager();
        if (audioManager != null) {
            // 默认使用扬声器播放
            audioManager.routeAudioToSpeaker();
        }

        // Assumes the window views exist; both callers, the answer button and the delayed
        // auto-answer, run only after a window was built.
        ivAnswer.setVisibility(View.GONE);
        tvAnswer.setVisibility(View.GONE);
        ivHangup2.setVisibility(View.GONE);
        tvHangup2.setVisibility(View.GONE);

        ivMicroToggle.setVisibility(View.VISIBLE);
        tvMicroToggle.setVisibility(View.VISIBLE);
        ivOpenDoor.setVisibility(View.VISIBLE);
        tvOpenDoor.setVisibility(View.VISIBLE);

        ivHangup.setVisibility(View.VISIBLE);
        tvHangup.setVisibility(View.VISIBLE);

    }

    /**
     * This drags the floating window. ACTION_DOWN stores the offset between the window position and
     * the raw touch point, and ACTION_MOVE adds it back. For example, params.x 700 and rawX 300 give
     * mDownX 400, so a finger at rawX 450 puts the window at x = 850.
     */
    private boolean moveView(View view, MotionEvent event, WindowManager.LayoutParams params) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录点击位置
                mDownX = params.x - event.getRawX();
                mDownY = params.y - event.getRawY();
                // Returning true for ACTION_DOWN is needed for the following ACTION_MOVE events to
                // reach this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                // 当手指移动时
                float newX = event.getRawX();
                float newY = event.getRawY();
                // 更新视图的位置
                params.x = (int) (newX + mDownX);
                params.y = (int) (newY + mDownY);
                // 更新窗口布局参数
                mWindowManager.updateViewLayout(view, params);
                return true;
        }
        // Other actions such as ACTION_UP are not consumed and leave the window where it is.
        return false;
    }

}
