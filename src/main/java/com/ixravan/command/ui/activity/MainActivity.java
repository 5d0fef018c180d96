/*
 * Drives the main console screen: side-menu clicks swap one fragment at a time into the middle
 * container, while the side panels list the phone seats and the live call log. On resume, two
 * fixed-rate tasks start. One refreshes the clock each minute. The other polls call status every
 * five seconds, rebroadcasts the list, and may open a dialog playing up to four camera streams for
 * the first incoming call that reaches a listed seat. Startup also caches the device list, checks
 * for an app upgrade (installed only when its signature matches), and tries SIP registration two
 * seconds later. A receiver reacts to SIP registration and to unattended-mode changes.
 */
package com.ixravan.command.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.permissionx.guolindev.PermissionX;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AppUpgrade;
import com.ixravan.command.bean.CallStatus;
import com.ixravan.command.bean.ControlPanelDevice;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.LoginBean;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;
import com.ixravan.command.service.ZhphoneService;
import com.ixravan.command.ui.fragment.AlarmFragment;
import com.ixravan.command.ui.fragment.BroadcastTaskFragment;
import com.ixravan.command.ui.fragment.ContactsFragment;
import com.ixravan.command.ui.fragment.ControlPanelFragment;
import com.ixravan.command.ui.fragment.DeviceMapFragment;
import com.ixravan.command.ui.fragment.GroupFragment;
import com.ixravan.command.ui.fragment.LineUpNoticeFragment;
import com.ixravan.command.ui.fragment.ManageSystemFragment;
import com.ixravan.command.ui.fragment.MeetingRoomFragment;
import com.ixravan.command.ui.fragment.PrePlanFragment;
import com.ixravan.command.ui.fragment.UnattendedOperationFragment;
import com.ixravan.command.ui.fragment.VideoFragment;
import com.ixravan.command.utils.ActivityUtils;
import com.ixravan.command.utils.AppUtils;
import com.ixravan.command.utils.DateUtil;
import com.ixravan.command.utils.DialogHelper;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.HProgressDialogUtils;
import com.ixravan.command.utils.LogUtils;
import com.ixravan.command.utils.PathUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.ShellUtils;
import com.ixravan.command.utils.SimpleIjkVideoViewClickListener;
import com.ixravan.command.utils.ThreadUtils;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Request code passed to requestOverlayPermission when the user accepts the overlay prompt
     * shown from onResume.
     */
    private static final int REQ_PERMISSION_OVERLAY = 1001;
    private static final String TAG = "MainActivity";

    @BindView(R.id.tv_connect_status)
    TextView tvConnectStatus;

    @BindView(R.id.tv_account)
    TextView tvAccount;

    @BindView(R.id.lv_tel_seats)
    ListView lvTelSeats;
    @BindView(R.id.lv_call_logs)
    ListView lvCallLogs;
    @BindView(R.id.tv_app_version_name)
    TextView tvAppVersionName;

    @BindView(R.id.ll_call_logs)
    LinearLayout callLogLayout;

    private AlarmFragment alarmFragment;
    private BroadcastTaskFragment broadcastTaskFragment;
    private ControlPanelFragment controlPanelFragment;
    private GroupFragment groupFragment;
    private MeetingRoomFragment meetingRoomFragment;
    private VideoFragment videoFragment;
    private ContactsFragment contactsFragment;
    private DeviceMapFragment mapFragment;
    private LineUpNoticeFragment noticeFragment;
    private ManageSystemFragment manageSystemFragment;
    private UnattendedOperationFragment uOFragment;
    private PrePlanFragment planFragment;

    @BindView(R.id.iv_logo_left)
    ImageView ivLeftLogo;
    @BindView(R.id.iv_logo_right)
    ImageView ivRightLogo;

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;

    /**
     * Adapter over telSeatList, created in initListView. The receiver replaces its whole data set
     * after a SIP registration success broadcast.
     */
    public QuickAdapter<String> mSeatsAdapter;
    private QuickAdapter<CallStatus> mCallLogAdapter;
    /**
     * Handle of the five-second call-status poll. It is cancelled before each reschedule in
     * onResume and again in onDestroy, so only one poll runs at a time.
     */
    private ThreadUtils.SimpleTask<Object> mWorkerTask;
    /**
     * Handle of the one-minute clock task. It follows the same cancel-then-reschedule rule as
     * mWorkerTask.
     */
    private ThreadUtils.SimpleTask<Object> mTimeTask;


    /**
     * Seats handed over by the starting intent. When it is null, initListView builds the seat list
     * from the CALL_SEATS string stored in preferences instead.
     */
    private List<LoginBean.SeatsBean> mSeatList;
    /**
     * Labels shown in the seat list. When a SIP number is stored, index 0 holds the local-seat
     * label, which requestCallStatus swaps back to that SIP number before matching calls.
     */
    private List<String> telSeatList;

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }
    public ListView getLvTelSeats() {
        return lvTelSeats;
    }

    /**
     * Guard that stops a second linkage dialog from opening while one is up. It becomes true after
     * show() and false only in the close-button listener.
     */
    public boolean mVideoDialogShow;
    /**
     * Built once, on the first showVideoLinkageDialog call, and reused afterwards. The five
     * IjkVideoView fields and the two row fields stay null until that first build.
     */
    private Dialog mVideoLinkageDialog;
    private IjkVideoView videoView1, videoView2, videoView3, videoView4, videoPreview;
    private LinearLayout videoRow1, videoRow2;

    private boolean mUnattendedOperationFlag;//无人值守状态


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {

        // Null when the starting intent carries no seat list; initListView branches on that.
        mSeatList = getIntent().getParcelableArrayListExtra(ConstantValue.CALL_SEATS);

        String logoLeft = SPUtils.getInstance().getString(ConstantValue.MAIN_LOGO_LEFT);
        String logoRight = SPUtils.getInstance().getString(ConstantValue.MAIN_LOGO_RIGHT);

        URLConfig.BASE_URL = "http://" + SPUtils.getInstance().getString(ConstantValue.SERVER_IP);
        if (!TextUtils.isEmpty(logoLeft)) {
            // A stored logo value starting with "http" is loaded as-is, and anything else is
            // treated as a server-relative path: "/upload/l.png" becomes BASE_URL +
            // "/upload/l.png". The error drawable is shown if loading fails. An empty value leaves
            // the layout's own image.
            Glide.with(this).load(logoLeft.startsWith("http") ? logoLeft : URLConfig.BASE_URL + logoLeft)
                    .error(R.drawable.ic_system_name)
                    .into(ivLeftLogo);
        }

        if (!TextUtils.isEmpty(logoRight)) {
            Glide.with(this).load(logoRight.startsWith("http") ? logoRight : URLConfig.BASE_URL + logoRight)
                    .error(R.drawable.ic_ainopol_logo)
                    .into(ivRightLogo);
        }

        initFragments();
        initListView();

        tvAccount.setText("账号: " + SPUtils.getInstance().getString(ConstantValue.ACCOUNT));
        tvAppVersionName.setText("融合指挥平台 " + AppUtils.getAppVersionName());

        // Starts the phone service. SIP registration waits for the delayed readiness check below
        // instead of running here.
        startService(new Intent().setClass(mContext, ZhphoneService.class));

        // 请求控制面板设备列表
        requestDeviceList();

        // 检查更新
        checkAppUpdate();

        // Checks service readiness once, 2000 ms after init. When the service is not ready yet,
        // this runnable only logs and does not repost itself.
        tvAppVersionName.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 服务就绪后注册SIP
                if (ZhphoneService.isReady()) {
                    Log.i(TAG, "init: ZhphoneService准备好了，注册SIP");
                    register2SipServerIfNeed();
                } else {
                    Log.i(TAG, "init: ZhphoneService还没准备好。");
                }
            }
        }, 2000);

    }

    /**
     * 请求设备列表，缓存至sp
     */
    private void requestDeviceList() {
        // Caches the control-panel device list for call-to-camera matching. The raw JSON goes into
        // preferences under DEVICE_JSON only when it parses and has a non-null list. On any other
        // outcome the previously cached value is kept. requestCallStatus reads this cache on every
        // poll.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "extension")
                .addParam("d_id", "")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object obj) {
                        String deviceJson = GsonUtil.toJson(obj);
                        LogUtils.iTag(TAG, "requestDeviceList: \n" + deviceJson);
                        if (GsonUtil.isEmpty(deviceJson)) {
                            return;
                        }
                        ControlPanelDevice controlPanelDevice = GsonUtil.fromJson(deviceJson, ControlPanelDevice.class);
                        if (controlPanelDevice == null) {
                            return;
                        }
                        if (controlPanelDevice.list == null) {
                            return;
                        }
                        SPUtils.getInstance().put(ConstantValue.DEVICE_JSON, deviceJson);
                    }
                });
    }

    private void initListView() {
        //通话日志
        lvCallLogs.setAdapter(mCallLogAdapter = new QuickAdapter<CallStatus>(mContext, R.layout.item_list_call_logs) {
            @Override
            protected void convert(BaseAdapterHelper helper, CallStatus item) {
                helper.setText(R.id.tv_sip_number, "主叫: " + item.cid_num + ", 被叫: " + item.dest);
            }
        });


        // 电话座席
        String sipNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
        // Builds the seat labels. For example, with a stored SIP number and CALL_SEATS
        // "8001#8002", the result is [local-seat label, "8001", "8002"]. When intent seats are
        // present, their num fields replace the CALL_SEATS split, and the local label still comes
        // first only if a SIP number exists.
        if (mSeatList == null) {
            telSeatList = new ArrayList<>();
            if (!TextUtils.isEmpty(sipNum)) {
                telSeatList.add(0, "本地坐席");
            }

            String callSeats = SPUtils.getInstance().getString(ConstantValue.CALL_SEATS);
            if (!TextUtils.isEmpty(callSeats)) {
                telSeatList.addAll(Arrays.asList(callSeats.split("#")));
            }
        } else {
            telSeatList = new ArrayList<>();
            if (!TextUtils.isEmpty(sipNum)) {
                telSeatList.add(0, "本地坐席");
            }

            for (int i = 0; i < mSeatList.size(); i++) {
                telSeatList.add(mSeatList.get(i).num);
            }
        }


        // Each row's checkbox listener is reassigned on every convert, because rows are recycled
        // and the listener captures that row's position.
        lvTelSeats.setAdapter(mSeatsAdapter =
                new QuickAdapter<String>(this, R.layout.item_list_tel_seats, telSeatList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        int position = helper.getPosition();
                        helper.setText(R.id.tv_tel_seat, item);

                        AppCompatCheckBox checkBox = helper.getView(R.id.cb_call_seat);
                        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {

                            // clearChoices empties the list's checked state, so
                            // getCheckedItemPosition then returns ListView.INVALID_POSITION. As a
                            // result, any box being checked is turned back off, and its row
                            // becomes the list's single checked item. The selection lives in the
                            // ListView, not in the boxes. setChecked(false) re-enters this
                            // listener with isChecked false, which only clears choices again
                            // before setItemChecked runs.
                            lvTelSeats.clearChoices();
                            int checkedItemPosition = lvTelSeats.getCheckedItemPosition();
                            if (isChecked && checkedItemPosition != position) {
                                checkBox.setChecked(false);
                                lvTelSeats.setItemChecked(position, true);
                            }
                        });
                    }
                });

        // Preselects row 0. That is the local seat when a SIP number is stored, and otherwise the
        // first remote seat.
        lvTelSeats.setItemChecked(0, true);
    }

    /**
     * Creates every menu fragment up front so each click handler can reuse the same instance. The
     * first screen depends on the persisted unattended flag: the unattended fragment if it is set,
     * the control panel otherwise.
     */
    private void initFragments() {
        controlPanelFragment = new ControlPanelFragment();
        groupFragment = new GroupFragment();
        meetingRoomFragment = new MeetingRoomFragment();
        broadcastTaskFragment = new BroadcastTaskFragment();
        alarmFragment = new AlarmFragment();
        noticeFragment = new LineUpNoticeFragment();
        planFragment = new PrePlanFragment();
        contactsFragment = new ContactsFragment();
        uOFragment = new UnattendedOperationFragment();
        videoFragment = new VideoFragment();
        manageSystemFragment = new ManageSystemFragment();
        mapFragment = new DeviceMapFragment();

        // Seeds the flag that every menu click except the unattended one checks. The receiver
        // keeps it current afterwards.
        mUnattendedOperationFlag = SPUtils.getInstance().getBoolean(ConstantValue.UNATTENDED_OPERATION_FLAG);

        // 默认进入控件面板界面，若无人值守为开启状态，则进入无人值守界面
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mUnattendedOperationFlag) {
            fragmentTransaction.replace(R.id.fl_middle_content, uOFragment);
        } else {
            fragmentTransaction.replace(R.id.fl_middle_content, controlPanelFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * All four SIP settings must be non-empty. If any one is missing, startZhphoneServiceAndThread
     * is not called at all.
     */
    private void register2SipServerIfNeed() {
        SPUtils spu = SPUtils.getInstance();
        String sipServer = spu.getString(ConstantValue.SIP_SERVER);
        String serverPwd = spu.getString(ConstantValue.SERVER_PWD);
        String sipNum = spu.getString(ConstantValue.SIP_NUM);
        String sipPwd = spu.getString(ConstantValue.SIP_PWD);
        if (TextUtils.isEmpty(sipServer) || TextUtils.isEmpty(serverPwd)
                || TextUtils.isEmpty(sipNum) || TextUtils.isEmpty(sipPwd)) {
            return;
        }

        startZhphoneServiceAndThread();
    }


    /**
     * While unattended mode is on, this and the other menu handlers return early, so only the
     * unattended entry can change the middle screen. Each allowed switch also shows the call-log
     * panel again.
     */
    @OnClick(R.id.fl_control_panel)
    void onControlPanelClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, controlPanelFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_group)
    void onGroupClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, groupFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_meeting_room)
    void onMeetingRoomClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, meetingRoomFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_broadcast_task)
    void onBroadcastTaskClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, broadcastTaskFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_alarm)
    void onAlarmClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, alarmFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_line_up_notice)
    void onLineupNoticeClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, noticeFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_pre_plan)
    void onPrePlanClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, planFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_contacts)
    void onContactsClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, contactsFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_video)
    void onVideoClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, videoFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.fl_map)
    void onMapClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, mapFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Not gated by the flag, and it hides the call-log panel that the other entries show.
     */
    @OnClick(R.id.fl_unattended_operation)
    void onUnattendedOperationClick() {
        callLogLayout.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, uOFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @OnClick(R.id.fl_manage_system)
    void onManageSystemClick() {
        if (mUnattendedOperationFlag) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_middle_content, manageSystemFragment);
        fragmentTransaction.commitAllowingStateLoss();
        callLogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts both periodic tasks on each resume; their methods cancel the previous handles
     * first. The overlay prompt appears again on every resume for as long as the permission is
     * missing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateTimeRegular();

        requestCallStatusRegular();

        if (!checkOverlayPermission(this)) {
            DialogHelper.getConfirmDialog(this, "本App内语音通话功能需开启悬浮窗权限或在应用上层显示的权限，现在就去开启？", "取消", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestOverlayPermission(MainActivity.this, REQ_PERMISSION_OVERLAY);
                }
            }).show();
        }
    }

    /**
     * The background step does no work. The clock text is written in onSuccess once per minute,
     * formatted like "2024-01-05 09:30". The null check covers a tick arriving when the view
     * binding is gone.
     */
    private void updateTimeRegular() {
        // 取消上一次的定时任务，避免重复执行
        if (mTimeTask != null) {
            mTimeTask.cancel();
        }

        ThreadUtils.executeBySingleAtFixRate(mTimeTask = new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                if (tvCurrentTime != null) {
                    tvCurrentTime.setText("当前时间：" + DateUtil.getFormatCurrentTime("yyyy-MM-dd HH:mm"));
                }
            }
        }, 1, TimeUnit.MINUTES);
    }

    /**
     * Schedules requestCallStatus every five seconds. The background step returns null, so each
     * tick just issues one HTTP request from onSuccess.
     */
    private void requestCallStatusRegular() {
        // 取消上一次的定时任务，避免重复执行
        if (mWorkerTask != null) {
            mWorkerTask.cancel();
        }

        ThreadUtils.executeBySingleAtFixRate(mWorkerTask = new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                requestCallStatus();
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Each poll fetches the current calls, refreshes the call-log list, and broadcasts the list
     * under ACTION_CALL_STATUS. Then it tries to match a call to a seat and a camera-equipped
     * caller device, to open the linkage dialog.
     */
    private void requestCallStatus() {
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_CALL_STATUS)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "extension")
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // Called once per failed poll, so an unreachable server produces a toast
                        // every five seconds.
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.iTag(TAG, "requestCallStatus onResponse: " + response);
                        JsonResult json = GsonUtil.fromJson(response, JsonResult.class);
                        if (json == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }

                        // Only code 200 continues to the list handling. Code 1002 closes all
                        // activities and opens LoginActivity. Code 201 with that exact message
                        // clears the log and broadcasts an empty list, so receivers also drop
                        // their old state. Every other non-200 code returns without any visible
                        // effect.
                        if (json.code != 200) {
                            if (json.code == 1002) {
                                ActivityUtils.finishAll();
                                startActivity(new Intent(Utils.getApp(), LoginActivity.class));
                            }
                            if (json.code == 201&& json.msg.equals("The list is empty")) {
                                if (mCallLogAdapter.getDataList().size() > 0) {
                                    mCallLogAdapter.clear();
                                }

                                ArrayList<CallStatus> statusList = new ArrayList<>();
                                Intent intent = new Intent(ConstantValue.ACTION_CALL_STATUS);
                                intent.putParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST, statusList);
                                sendBroadcast(intent);
                            }
                            return;
                        }
                        if (json.data == null) {
                            return;
                        }

                        // The data field is serialized back to JSON and parsed again with a
                        // TypeToken, which turns Gson's generic map form into CallStatus objects.
                        List<CallStatus> statusList = GsonUtil.fromJson(GsonUtil.toJson(json.data), new TypeToken<List<CallStatus>>() {
                        });
                        if (statusList == null) {
                            LogUtils.iTag(TAG, "requestCallStatus: statusList is null.");
                            return;
                        }

                        mCallLogAdapter.set(statusList);


                        // 广播通话状态列表
                        ArrayList<CallStatus> statusArrayList = new ArrayList<>(statusList);

                        Intent intent = new Intent(ConstantValue.ACTION_CALL_STATUS);
                        intent.putParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST, statusArrayList);
                        sendBroadcast(intent);


                        // The broadcast above has already gone out, so these early returns only
                        // skip the dialog matching.
                        if (statusList.size() == 0 || telSeatList == null || telSeatList.size() == 0) {
                            LogUtils.iTag(TAG, "onResponse: 不满足弹窗条件，statusList.size()为0，或者电话坐席为空");
                            return;
                        }


                        // 根据通话日志看下呼叫中的坐席，与sp中存的控制面板设备的电话坐席对应，找到电话座席

                        // sp存的DeviceJson生成ControlPanelDevice对象，其list为设备列表
                        String deviceJson = SPUtils.getInstance().getString(ConstantValue.DEVICE_JSON);
                        if (TextUtils.isEmpty(deviceJson)) {
                            LogUtils.iTag(TAG, "匹配视频弹窗: deviceJson数据为空");
                            return;
                        }

                        final ControlPanelDevice panelDevice = GsonUtil.fromJson(deviceJson, ControlPanelDevice.class);
                        if (panelDevice == null) {
                            LogUtils.iTag(TAG, "匹配视频弹窗: panelDevice为空。");

                            return;
                        }

                        List<ControlPanelDevice.ListBean> deviceList = panelDevice.list;
                        if (deviceList == null || deviceList.size() == 0) {
                            LogUtils.iTag(TAG, "匹配视频弹窗: deviceList为空。");

                            return;
                        }

                        // Joins the seat labels with commas, replacing the local-seat label by the
                        // stored SIP number. For example, [local label, "8002"] with SIP number
                        // "8001" gives "8001,8002".
                        StringBuilder seatSb = new StringBuilder();
                        for (int i = 0; i < telSeatList.size(); i++) {
                            String seatTemp = telSeatList.get(i);
                            if (seatTemp.equals("本地坐席")) {
                                seatTemp = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
                            }
                            if (i != telSeatList.size()-1) {
                                seatTemp = seatTemp + ",";
                            }

                            seatSb.append(seatTemp);
                        }
                        LogUtils.iTag(TAG, "匹配视频弹窗: 电话坐席=" + seatSb.toString());


                        List<String> videoInfoList = null;
                        for (int i = 0; i < statusList.size(); i++) {
                            CallStatus callStatus = statusList.get(i);
                            // A call matches when its dest appears anywhere in the joined seat
                            // text; for example, dest "8002" is found in "8001,8002".
                            if (seatSb.toString().contains(callStatus.dest)) {
                                // 在设备列表中寻找主叫设备的联动视频信息
                                for (int j = 0; j < deviceList.size(); j++) {
                                    ControlPanelDevice.ListBean bean = deviceList.get(j);
                                    List<String> videoInfos = bean.camera;
                                    // The caller number must equal a device's num, and that device
                                    // needs at least one camera. The first match in device-list
                                    // order supplies the camera list.
                                    if (bean.num.equals(callStatus.cid_num) && videoInfos != null && videoInfos.size() > 0) {
                                        videoInfoList = videoInfos;
                                        break;
                                    }
                                }
                                // Stops at the first call in poll order that yields cameras, so at
                                // most one linkage dialog is requested per poll.
                                if (videoInfoList != null) {
                                    break;
                                }
                            }
                        }

                        if (videoInfoList != null) {
                            LogUtils.iTag(TAG, "显示联动视频弹窗，videoInfoList: " + videoInfoList.toString());
                            showVideoLinkageDialog(videoInfoList);
                        } else {
                            LogUtils.iTag(TAG, "匹配视频弹窗: videoInfoList is null.");
                        }
                    }
                });
    }

    /**
     * 显示视频联动弹窗
     *
     * @param numberList 视频设备唯一标识列表
     */
    public void showVideoLinkageDialog(List<String> numberList) {
        if (mVideoDialogShow) {
            LogUtils.iTag(TAG, "showVideoLinkageDialog: 当前正在显示视频弹窗，跳过。。");
            return;
        }
        // 若当前在视频界面，发广播通知其停止播放
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        // Broadcasts a stop request to the video fragment only while its tab is checked, before
        // this dialog starts its own streams.
        if (checkedRadioButtonId == R.id.btn_video) {
            sendBroadcast(new Intent(ConstantValue.ACTION_VIDEO_FRAGMENT_STOP_PLAY));
        }

        if (mVideoLinkageDialog == null) {
            // This block runs once. It wires all five players to surface rendering, to start
            // playing as soon as prepared, and to log errors. A double-click on any grid player
            // hands its URI to the full-size preview.
            View dialogView = mInflater.inflate(R.layout.dialog_video_linkage, null);
            ImageView ivClose = dialogView.findViewById(R.id.iv_close);
            videoView1 = dialogView.findViewById(R.id.ijk_videoView1);
            videoView2 = dialogView.findViewById(R.id.ijk_videoView2);
            videoView3 = dialogView.findViewById(R.id.ijk_videoView3);
            videoView4 = dialogView.findViewById(R.id.ijk_videoView4);
            videoPreview = dialogView.findViewById(R.id.ijk_preview);
            videoRow1 = dialogView.findViewById(R.id.ll_video_row1);
            videoRow2 = dialogView.findViewById(R.id.ll_video_row2);

            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView1.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());
            videoView1.setOnErrorListener((iMediaPlayer, what, extra) -> {
                LogUtils.eTag(TAG, "videoView1 onError: " + what + ", " + extra);
                return false;
            });
            videoView1.setVideoViewClickListener(new SimpleIjkVideoViewClickListener() {
                @Override
                public void onDoubleClick() {
                    initVideoPreview(videoView1);
                }
            });

            videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView2.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());

            videoView2.setOnErrorListener((iMediaPlayer, what, extra) -> {
                LogUtils.eTag(TAG, "videoView2 onError: " + what + ", " + extra);
                return false;
            });

            videoView2.setVideoViewClickListener(new SimpleIjkVideoViewClickListener() {
                @Override
                public void onDoubleClick() {
                    initVideoPreview(videoView2);
                }
            });

            videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView3.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());

            videoView3.setOnErrorListener((iMediaPlayer, what, extra) -> {
                LogUtils.eTag(TAG, "videoView3 onError: " + what + ", " + extra);
                return false;
            });

            videoView3.setVideoViewClickListener(new SimpleIjkVideoViewClickListener() {
                @Override
                public void onDoubleClick() {
                    initVideoPreview(videoView3);
                }
            });

            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView4.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());

            videoView4.setOnErrorListener((iMediaPlayer, what, extra) -> {
                LogUtils.eTag(TAG, "videoView4 onError: " + what + ", " + extra);
                return false;
            });

            videoView4.setVideoViewClickListener(new SimpleIjkVideoViewClickListener() {
                @Override
                public void onDoubleClick() {
                    initVideoPreview(videoView4);
                }
            });


            videoPreview.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoPreview.setOnPreparedListener(iMediaPlayer -> iMediaPlayer.start());
            videoPreview.setOnErrorListener((iMediaPlayer, what, extra) -> {
                LogUtils.eTag(TAG, "videoPreview onError: " + what + ", " + extra);
                return false;
            });

            // Double-clicking the preview stops it and rebuilds the grid from the stored slot
            // URLs. For example, after a two-stream linkage, slots 1 and 2 reload their URLs and
            // slots 3 and 4 get RENDER_NONE.
            videoPreview.setVideoViewClickListener(new SimpleIjkVideoViewClickListener() {
                @Override
                public void onDoubleClick() {
                    videoPreview.setRender(IjkVideoView.RENDER_NONE);
                    videoPreview.stopPlayback();
                    videoPreview.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(mVideoUrl1)) {
                        videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        videoView1.setVideoPath(mVideoUrl1);
                    } else {
                        videoView1.setRender(IjkVideoView.RENDER_NONE);
                    }
                    if (!TextUtils.isEmpty(mVideoUrl2)) {
                        videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);

                        videoView2.setVideoPath(mVideoUrl2);
                    } else {
                        videoView2.setRender(IjkVideoView.RENDER_NONE);
                    }
                    if (!TextUtils.isEmpty(mVideoUrl3)) {
                        videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);

                        videoView3.setVideoPath(mVideoUrl3);
                    } else {
                        videoView3.setRender(IjkVideoView.RENDER_NONE);
                    }
                    if (!TextUtils.isEmpty(mVideoUrl4)) {
                        videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        videoView4.setVideoPath(mVideoUrl4);
                    } else {
                        videoView4.setRender(IjkVideoView.RENDER_NONE);
                    }

                    videoRow1.setVisibility(View.VISIBLE);
                    videoRow2.setVisibility(View.VISIBLE);
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag here is the only way a later poll can open the dialog
                    // again; the back key closes the dialog through this listener too.
                    mVideoLinkageDialog.dismiss();
                    mVideoDialogShow = false;
                    videoView1.stopPlayback();
                    videoView2.stopPlayback();
                    videoView3.stopPlayback();
                    videoView4.stopPlayback();
                    videoPreview.stopPlayback();
                    // The next opening starts from the grid, even if it was closed from the preview.
                    videoPreview.setVisibility(View.GONE);
                    videoRow1.setVisibility(View.VISIBLE);
                    videoRow2.setVisibility(View.VISIBLE);

                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.btn_video) {
                        sendBroadcast(new Intent(ConstantValue.ACTION_VIDEO_LINKAGE_OVER));
                    }
                }
            });
            mVideoLinkageDialog = new Dialog(mContext, R.style.FusionDialog);
            mVideoLinkageDialog.setContentView(dialogView);
            // Cancelling, for example with the back key, runs the close button's listener, so both
            // ways of closing reset the guard flag and stop playback.
            mVideoLinkageDialog.setOnCancelListener(dialog -> ivClose.performClick());
        }

        // Touches outside the dialog do not close it; only the close button or a cancel does.
        mVideoLinkageDialog.setCanceledOnTouchOutside(false);
        mVideoLinkageDialog.show();

        // Applies the fixed px1400 by px880 dimension sizes to the dialog window each time it is
        // shown.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.px1400);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.px880);
        Window window = mVideoLinkageDialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }

        // Set only after show() succeeds. Polls that arrive while the dialog is open are skipped
        // by the check at the top.
        mVideoDialogShow = true;

        // The dialog opens before any stream URL is known; playback starts when the request's
        // response arrives.
        requestVideoUrlAndPlay(numberList);


    }

    /**
     * Stops and hides the whole grid, then shows the preview playing the chosen player's current
     * URI. If that player has no URI, the preview stays visible with RENDER_NONE. The slot URL
     * fields are left untouched so the preview's double-click can restore the grid.
     */
    private void initVideoPreview(IjkVideoView videoView) {
        videoView1.setRender(IjkVideoView.RENDER_NONE);
        videoView1.stopPlayback();
        videoView2.setRender(IjkVideoView.RENDER_NONE);
        videoView2.stopPlayback();
        videoView3.setRender(IjkVideoView.RENDER_NONE);
        videoView3.stopPlayback();
        videoView4.setRender(IjkVideoView.RENDER_NONE);
        videoView4.stopPlayback();
        videoRow1.setVisibility(View.GONE);
        videoRow2.setVisibility(View.GONE);

        videoPreview.setVisibility(View.VISIBLE);
        Uri uri = videoView.getVideoUri();
        if (uri != null) {
            videoPreview.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoPreview.setVideoURI(uri);
        } else {
            videoPreview.setRender(IjkVideoView.RENDER_NONE);
        }
    }

    /**
     * URLs of the current linkage in grid slots 1 to 4. They are read back when the preview closes.
     */
    private String mVideoUrl1,mVideoUrl2,mVideoUrl3,mVideoUrl4;
    /**
     * Sends the camera numbers as one JSON array text, for example ["c1","c2"], in the camera
     * parameter. Returned URLs are assigned to grid slots in order. For two URLs, slots 1 and 2
     * play and slots 3 and 4 get RENDER_NONE, while mVideoUrl3 and mVideoUrl4 stay null.
     */
    private void requestVideoUrlAndPlay(List<String> numberList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < numberList.size(); i++) {
            jsonArray.put(numberList.get(i));
        }
        LogUtils.iTag(TAG, "requestVideoUrlAndPlay: camera-->" + jsonArray.toString());
        // 请求视频流地址
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "plays")
                .addParam("camera", jsonArray.toString())
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object obj) {
                        String response = GsonUtil.toJson(obj);
                        Log.i(TAG, "requestVideoUrlAndPlay response: " + response);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array returns before the slot fields are reset, so the
                            // previous linkage's URLs remain stored.
                            if (jsonArray.length() == 0) {
                                return;
                            }
                            // Each linkage's grid holds only its own URLs.
                            mVideoUrl1 = mVideoUrl2 = mVideoUrl3 = mVideoUrl4 = null;
                            // A slot left on render mode 0 by an earlier opening or the preview
                            // cannot play, so every slot gets mode 1 before it is filled.
                            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                            videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                            videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                            if (jsonArray.length() == 1) {
                                videoView1.setVideoPath(mVideoUrl1 = jsonArray.optString(0));
                                videoView2.setRender(IjkVideoView.RENDER_NONE);
                                videoView3.setRender(IjkVideoView.RENDER_NONE);
                                videoView4.setRender(IjkVideoView.RENDER_NONE);
                            }
                            if (jsonArray.length() == 2) {
                                videoView1.setVideoPath(mVideoUrl1 = jsonArray.optString(0));
                                videoView2.setVideoPath(mVideoUrl2 =jsonArray.optString(1));
                                videoView3.setRender(IjkVideoView.RENDER_NONE);
                                videoView4.setRender(IjkVideoView.RENDER_NONE);
                            }
                            if (jsonArray.length() == 3) {
                                videoView1.setVideoPath(mVideoUrl1 = jsonArray.optString(0));
                                videoView2.setVideoPath(mVideoUrl2 =jsonArray.optString(1));
                                videoView3.setVideoPath(mVideoUrl3 =jsonArray.optString(2));
                                videoView4.setRender(IjkVideoView.RENDER_NONE);
                            }
                            // An array longer than four matches none of the branches: every slot
                            // keeps surface rendering, no path is set, and all four stored URLs
                            // stay null.
                            if (jsonArray.length() == 4) {
                                videoView1.setVideoPath(mVideoUrl1 = jsonArray.optString(0));
                                videoView2.setVideoPath(mVideoUrl2 =jsonArray.optString(1));
                                videoView3.setVideoPath(mVideoUrl3 =jsonArray.optString(2));
                                videoView4.setVideoPath(mVideoUrl4 =jsonArray.optString(3));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches upgrade information and compares its versionCode with the installed one. It stays
     * quiet on equal or lower versions unless the system-management tab is checked, in which case
     * it shows a "no update" toast. A higher version opens the upgrade dialog.
     */
    public void checkAppUpdate() {
        String url = URLConfig.BASE_URL + URLConfig.URL_APP_UPGRADE;
        OkHttpUtils.post().url(url)
                .addHeader("gx-token", SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        LogUtils.eTag(TAG, "checkAppUpdate onError: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.iTag(TAG, "checkAppUpdate onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 1002 stops the check silently. A body that is not a JSON object
                            // only prints the exception and still goes on to the Gson parse below.
                            int code = jsonObject.optInt("code");
                            if (code == 1002) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AppUpgrade appUpgrade = GsonUtil.fromJson(response, AppUpgrade.class);
                        if (appUpgrade == null) {
                            return;
                        }
                        if (appUpgrade.versionCode <= AppUtils.getAppVersionCode()) {
                            if (radioGroup.getCheckedRadioButtonId() == R.id.btn_manage_system) {
                                ToastUtils.showShort("暂无更新！");
                            }
                            return;
                        }

                        showUpdateApkDialog(appUpgrade);
                    }
                });


    }

    /**
     * Builds the dialog text from the version name, the version code and the update notes. A
     * downloadUrl without an http or https scheme is prefixed with BASE_URL; for example,
     * "/apk/app.apk" becomes BASE_URL + "/apk/app.apk".
     */
    private void showUpdateApkDialog(AppUpgrade appUpgrade) {
        String title = getResources().getString(R.string.apk_update_title);
        String message = getResources().getString(R.string.apk_update_version_name) + appUpgrade.versionName + "\n" +
                getResources().getString(R.string.apk_update_version_code) + appUpgrade.versionCode + "\n" +
                getResources().getString(R.string.apk_update_content) + "\n" + appUpgrade.update;

        String downloadApkUrl;
        if (appUpgrade.downloadUrl.startsWith("http://") || appUpgrade.downloadUrl.startsWith("https://")) {
            downloadApkUrl = appUpgrade.downloadUrl;
        } else {
            downloadApkUrl = URLConfig.BASE_URL + appUpgrade.downloadUrl;
        }

        LogUtils.iTag(TAG, "showUpdateApkDialog: apk download Url is " + downloadApkUrl);
        final String apkUrl = downloadApkUrl;
        AlertDialog.Builder confirmDialog = DialogHelper.getConfirmDialog(mContext, title, message,
                getResources().getString(R.string.apk_download_cancel), getResources().getString(R.string.apk_download_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApkAndInstall(apkUrl);
                    }
                });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.show();

    }

    /**
     * Downloads to a fixed file name in the app's internal files directory. Any earlier file there
     * is deleted first, so the signature check only ever sees the file from this download.
     */
    private void downloadApkAndInstall(String apkFileUrl) {
        String internalAppFilesPath = PathUtils.getInternalAppFilesPath();
        String fileName = "FusionCommand.apk";
        final File apkFile = new File(internalAppFilesPath, fileName);

        if (apkFile.exists()) {
            boolean deleted = apkFile.delete();
            LogUtils.iTag(TAG, "downloadApkAndInstall: 删除之前的apk包：" + deleted);
        }

        OkHttpUtils.get().url(apkFileUrl).build().execute(new FileCallBack(internalAppFilesPath, fileName) {

            @Override
            public void onBefore(Request request, int id) {
                HProgressDialogUtils.showHorizontalProgressDialog(mContext,
                        getResources().getString(R.string.apk_download_progress), false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Converts the 0..1 fraction to a whole percent; for example, 0.374 becomes 37.
                int percent = Math.round(100 * progress);
                HProgressDialogUtils.setProgress(percent);
            }

            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "downloadApk onError: " + e.toString());
                HProgressDialogUtils.cancel();
                ToastUtils.showShort(getResources().getString(R.string.apk_download_failed) + ", " + e.getMessage());
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.iTag(TAG, "downloadApkAndInstall onResponse: file length is " + response.length());
                HProgressDialogUtils.cancel();
                // Sets the downloaded file to mode 644 through a shell command before the package
                // checks and the install.
                ShellUtils.execCmd("chmod 644 " + response.getAbsolutePath(), false);
                // An archive whose package name or signatures differ from the installed app is
                // deleted and reported as a failed download, and installApp is never reached.
                if (!isSignedLikeThisApp(response)) {
                    LogUtils.eTag(TAG, "downloadApkAndInstall: apk package or signature does not match the installed app");
                    boolean deleted = response.delete();
                    LogUtils.iTag(TAG, "downloadApkAndInstall: 删除下载的apk包：" + deleted);
                    ToastUtils.showShort(getResources().getString(R.string.apk_download_failed));
                    return;
                }
                AppUtils.installApp(response);
            }
        });
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and its signature array equals the installed one element by element in
     * the same order. A lookup failure on the installed package returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The receiver is registered here and unregistered in onStop, so broadcasts are only handled
     * while the activity is started. The permission request also repeats on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantValue.ACTION_SIP_REGISTER_SUCCESS);
        filter.addAction(ConstantValue.ACTION_UNATTENDED_OPERATION_STATUS);
        registerReceiver(mReceiver, filter);

        requestPermissions();
    }

    /**
     * Requests camera, microphone, storage and phone-state permissions. PermissionX calls the
     * reason dialog for denied items that can be asked again. If any permission is still denied at
     * the end, a short toast points the user to system settings.
     */
    private void requestPermissions() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .onExplainRequestReason((scope, deniedList) -> {
                    //拒绝后会回调
                    scope.showRequestReasonDialog(deniedList, "需要您同意以下权限才能正常使用", "确定", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (!allGranted) {
                        Toast.makeText(this, "若不能正常使用，请前往手机设置中开启相应的权限", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Handles two actions. After a SIP registration success, the seat list is rebuilt with the
     * local-seat label always first, followed by the CALL_SEATS entries; the intent seats are not
     * consulted. When unattended mode turns off, the fragment of the checked menu button is shown
     * again. When it turns on, only the flag changes here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantValue.ACTION_SIP_REGISTER_SUCCESS.equals(intent.getAction())) {
                List<String> seatList = new ArrayList<>();
                seatList.add(0, "本地坐席");
                String callSeats = SPUtils.getInstance().getString(ConstantValue.CALL_SEATS);
                if (!TextUtils.isEmpty(callSeats)) {
                    seatList.addAll(Arrays.asList(callSeats.split("#")));
                }
                mSeatsAdapter.set(seatList);
            }
            if (ConstantValue.ACTION_UNATTENDED_OPERATION_STATUS.equals(intent.getAction())) {
                // 接收无人值守状态
                mUnattendedOperationFlag = intent.getBooleanExtra(ConstantValue.UNATTENDED_OPERATION_FLAG, false);
                LogUtils.iTag(TAG, "onReceive: 无人值守状态更新，flag is " + mUnattendedOperationFlag);
                if (!mUnattendedOperationFlag) {
                    // 显示上个界面
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    switch (checkedRadioButtonId) {
                        // Each case recreates its fragment if the field is null, then replaces the
                        // middle content with it. Every case except the unattended one shows the
                        // call-log panel again.
                        case R.id.btn_control_panel:
                            if (controlPanelFragment == null) {
                                controlPanelFragment = new ControlPanelFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, controlPanelFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_group:
                            if (groupFragment == null) {
                                groupFragment = new GroupFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, groupFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_meeting_room:
                            if (meetingRoomFragment == null) {
                                meetingRoomFragment = new MeetingRoomFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, meetingRoomFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_broadcast_task:
                            if (broadcastTaskFragment == null) {
                                broadcastTaskFragment = new BroadcastTaskFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, broadcastTaskFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_alarm:
                            if (alarmFragment == null) {
                                alarmFragment = new AlarmFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, alarmFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_line_up_notice:
                            if (noticeFragment == null) {
                                noticeFragment = new LineUpNoticeFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, noticeFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_pre_plan:
                            if (planFragment == null) {
                                planFragment = new PrePlanFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, planFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_contacts:
                            if (contactsFragment == null) {
                                contactsFragment = new ContactsFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, contactsFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        // The unattended screen keeps the call-log panel hidden, matching
                        // onUnattendedOperationClick.
                        case R.id.btn_unattended_operation:
                            if (uOFragment == null) {
                                uOFragment = new UnattendedOperationFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, uOFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.GONE);
                            break;
                        case R.id.btn_video:
                            if (videoFragment == null) {
                                videoFragment = new VideoFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, videoFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_device_map:
                            if (mapFragment == null) {
                                mapFragment = new DeviceMapFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, mapFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btn_manage_system:
                            if (manageSystemFragment == null) {
                                manageSystemFragment = new ManageSystemFragment();
                            }
                            fragmentTransaction.replace(R.id.fl_middle_content, manageSystemFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            callLogLayout.setVisibility(View.VISIBLE);
                            break;
                        // An unknown or missing checked id leaves the current middle screen in
                        // place.
                        default:
                            break;
                    }
                }
            }
        }
    };


    /**
     * Cancels both periodic tasks and clears their handles, so no poll or clock tick outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWorkerTask != null) {
            mWorkerTask.cancel();
            mWorkerTask = null;
        }

        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
    }

}
