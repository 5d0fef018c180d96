/*
 * Runs a dispatcher control panel. It lists areas in an expandable list and, for the chosen area,
 * loads a paged grid of devices, optionally filtered by device type and online status. It sends
 * server requests for talkback, hangup, monitoring and other call-control methods, do-not-disturb,
 * audio playback and shouting. These target the devices checked in the grid and the seat checked
 * in the host MainActivity's seat list. A call-status broadcast marks devices in live calls as
 * busy, and mDeviceStatusMap holds the server-reported status so the grid can be restored when the
 * call list empties. onActivityCreated must run before anything else here, because it caches the
 * activity, registers the receiver, builds the grid adapter and starts the area and audio loads.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.list.ControlAreaExpandableListAdapter;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AudioInfo;
import com.ixravan.command.bean.CallStatus;
import com.ixravan.command.bean.ControlPanelArea;
import com.ixravan.command.bean.ControlPanelDevice;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.LogUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.view.RippleView;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * One onClick switch serves every button and filter box that initView registers. Grid positions
 * checked in gvFunctions index into mDeviceAdapter's data list, so the selection only stays
 * meaningful while that list is unchanged.
 */
public class ControlPanelFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ControlPanelFragment";
    /**
     * Cached in onActivityCreated and used for resources, drawables, dialogs and registering the
     * receiver. It stays null until that callback runs.
     */
    private Activity activity;
    private ExpandableListView lvAreas;
    private GridView gvFunctions;
    private TextView tvCurrentArea;
    /**
     * Backs the device grid. Its data list is replaced on a fresh query and appended to on
     * load-more, and its items are changed in place by convert, the status receiver and the
     * do-not-disturb reply.
     */
    private QuickAdapter<ControlPanelDevice.ListBean> mDeviceAdapter;
    /**
     * Stays null until the area reply arrives. Both area click listeners return early while it is
     * null.
     */
    private List<ControlPanelArea> mAreaList;
    private FrameLayout choseOperation;
    private FrameLayout choseStatus;
    private TextView tvOperation;
    private TextView tvStatus;
    /**
     * Filter options for the type popup. Popup row positions map directly to indexes in this list.
     */
    private ArrayList<DeviceType> mOperations;
    /**
     * Filter options for the status popup. Row positions match indexes here, in the same way as
     * mOperations.
     */
    private ArrayList<DeviceStatus> mStatus;
    private PopupWindow mChoseOperationPop;
    private PopupWindow mChoseStatusPop;
    private ImageView ivTalkback;
    private ImageView ivHangup;
    private ImageView ivListen;
    private ImageView ivJoin;
    private ImageView ivChaiJiang;
    private ImageView ivMiyu;
    private ImageView ivNoDisturb;
    private ImageView ivMonitor;
    private ImageView ivPlay;
    private EditText etInputCallNum;
    private Button btnCall;
    private Button btnSearch;
    /**
     * Sent as d_id in every device query. It stays 0 until the first area is selected
     * automatically or by a click.
     */
    private int mAreaId = 0;
    /**
     * The type value sent with device queries. When it is null or empty, no type parameter is
     * added, so picking the "全部" entry (empty value) removes the filter.
     */
    private String mTypeStr;
    /**
     * The status value sent with device queries. It follows the same empty-means-no-filter rule as
     * mTypeStr.
     */
    private String mStatusStr;
    /**
     * Page number of the last device request. It is reset to 1 by area clicks and search, and
     * incremented by the scroll listener for load-more.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 15;
    /**
     * Total device count reported by the server for the current query. Load-more stops once the
     * adapter holds exactly this many items.
     */
    private int mTotalCount;
    /**
     * Shared scratch buffer. Each grid action clears it and fills it with checked device numbers,
     * each followed by a comma. requestTalkBack and the audio dialog's stop button read it later,
     * and successful talkback and control replies clear it.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Seat number chosen for the current action. It is sent as "call" by talkback and as "num" by
     * requestControl.
     */
    private String mCallingNumber;
    /**
     * Trimmed text of the dial input, updated after every edit. It is empty after the field is
     * cleared, which the call button rejects.
     */
    private String mCallNum;
    /**
     * The latest call list from the status broadcast. It is null before the first broadcast, and
     * each call is matched by its cid_num, dest or callee_num fields against device numbers.
     */
    private ArrayList<CallStatus> mCallStatusList;
    /**
     * Local SIP number, read once in onCreate. It replaces the "本地坐席" seat entry and is appended
     * to hangup number lists.
     */
    private String mLocalNum;
    /**
     * Maps device number to the status the server last reported for it. It is filled from every
     * device page and read when the call list empties to undo the busy marks. The shown code only
     * adds or overwrites entries.
     */
    private HashMap<String, Integer> mDeviceStatusMap = new HashMap<>();
    /**
     * Starts empty and is replaced when the audio reply arrives. A dialog opened before then lists
     * no files.
     */
    private List<AudioInfo> mAudioList = new ArrayList<>();
    /**
     * Meeting id taken from a successful start-shout reply. It is sent as "meeting" when the shout
     * is stopped, and an empty string is sent while it is unset.
     */
    private String mMeetingId;
    /**
     * Shout button of the most recently opened audio dialog. The shout callbacks relabel it
     * between "开始喊话" and "停止喊话".
     */
    private Button btnShout;
    /**
     * Decides what the shout button does: true means the next press starts a shout, false means it
     * stops one. Each request flips it before sending and flips it back if the request fails.
     */
    private boolean mNeedStartShout = true;
    private Dialog mChoseAudioDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here. A seat number saved to preferences later is not seen by this fragment
        // until it is created again.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here, but adapters and listeners that need the activity are set up in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_control_panel, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvAreas = view.findViewById(R.id.lv_area);
        gvFunctions = view.findViewById(R.id.gv_functions);
        choseOperation = view.findViewById(R.id.fl_chose_operation);
        choseStatus = view.findViewById(R.id.fl_chose_status);
        tvCurrentArea = view.findViewById(R.id.tv_current_area);
        tvOperation = view.findViewById(R.id.tv_operation);
        tvStatus = view.findViewById(R.id.tv_status);
        ivTalkback = view.findViewById(R.id.iv_talk_back);
        ivHangup = view.findViewById(R.id.iv_hang_up);
        ivListen = view.findViewById(R.id.iv_listen);
        ivJoin = view.findViewById(R.id.iv_join);
        ivChaiJiang = view.findViewById(R.id.iv_chaijiang);
        ivMiyu = view.findViewById(R.id.iv_miyu);
        ivNoDisturb = view.findViewById(R.id.iv_no_disturb);
        ivMonitor = view.findViewById(R.id.iv_monitor);
        ivPlay = view.findViewById(R.id.iv_control_play);
        etInputCallNum = view.findViewById(R.id.et_control_panel_input_call);
        btnCall = view.findViewById(R.id.btn_control_panel_call);
        btnSearch = view.findViewById(R.id.btn_search);

        // 设置点击监听
        ivTalkback.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
        ivListen.setOnClickListener(this);
        ivJoin.setOnClickListener(this);
        ivChaiJiang.setOnClickListener(this);
        ivMiyu.setOnClickListener(this);
        ivNoDisturb.setOnClickListener(this);
        ivMonitor.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        choseOperation.setOnClickListener(this);
        choseStatus.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // 设置输入框文本监听
        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mCallNum = s.toString().trim();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached before any request or adapter is created, because the drawables, popups, dialogs
        // and receiver registration below all use it.
        this.activity = getActivity();

        // 注册接收通话状态的广播
        activity.registerReceiver(mCallStatusReceiver, new IntentFilter(ConstantValue.ACTION_CALL_STATUS));

        // 设备类型列表
        mOperations = new ArrayList<>(8);
        // Each entry pairs a label shown in the popup with the value sent as the "type" parameter.
        // The first entry's empty value means no type filter.
        mOperations.add(new DeviceType("全部", ""));
        mOperations.add(new DeviceType("分机", "extension"));
        mOperations.add(new DeviceType("广播", "radio"));
        mOperations.add(new DeviceType("对讲", "intercom"));
        mOperations.add(new DeviceType("门禁", "entrance_guard"));
        mOperations.add(new DeviceType("话务台", "switch"));
        mOperations.add(new DeviceType("麦克风", "MIC"));
        mOperations.add(new DeviceType("融合终端", "fusion_terminal"));
        mOperations.add(new DeviceType("视频会议", "videoconferencing"));
        // 设备状态列表
        mStatus = new ArrayList<>(3);
        // Status values "1" and "0" are sent as the "status" parameter. The empty first entry
        // sends none.
        mStatus.add(new DeviceStatus("全部", ""));
        mStatus.add(new DeviceStatus("在线", "1"));
        mStatus.add(new DeviceStatus("离线", "0"));

        // 设备Adapter
        gvFunctions.setAdapter(mDeviceAdapter = new QuickAdapter<ControlPanelDevice.ListBean>(activity, R.layout.item_grid_control_panel) {
            @Override
            protected void convert(BaseAdapterHelper helper, ControlPanelDevice.ListBean item) {
                TextView tvDeviceName = helper.getView(R.id.tv_device_name);
                tvDeviceName.setText(item.name);
                // An empty area name still shows the label prefix, so the cell layout stays the
                // same.
                helper.setText(R.id.tv_device_area, !TextUtils.isEmpty(item.d_name) ? "位置: " + item.d_name : "位置: ");
                helper.setText(R.id.tv_device_number, "设备号码: " + item.num);
                Drawable drawable;
                // Chooses the icon by the device's type string. A type not listed here sets no
                // drawable.
                switch (item.type) {
                    case "extension":
                    case "fusion_terminal":
                        // 分机、融合终端
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_tel);
                        if (drawable != null) {
                            // setCompoundDrawables draws using the drawable's own bounds, so a 25
                            // by 25 box is set first. Without it the icon would have empty bounds.
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "radio":
                        // 广播
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_broadcast);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "intercom":
                        // 对讲
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_talk_back);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "entrance_guard":
                        // 门禁
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_door_guard);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "switch":
                        // 话务台
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_hua_wu);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "MIC":
                        // 麦克风
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_microphone);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case "videoconferencing":
                        // 视频会议
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_item_grid_control_video);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceName.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                }

                // 在通话列表中的设备显示为通话中
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (item.num.equals(callStatus.cid_num) || item.num.equals(callStatus.dest)) {
                            // 通话中
                            item.status = 2;
                            break;
                        }
                    }
                }

                TextView tvDeviceStatus = helper.getView(R.id.tv_device_status);
                // Status 0, 1 and 2 choose the label, colour and icon. Any nonzero dnd adds the
                // "（免打扰）" suffix, and other status values leave the view as it was.
                switch (item.status) {
                    case 0:
                        // 离线
                        tvDeviceStatus.setText(item.dnd == 0 ? "离线" : "离线（免打扰）");
                        tvDeviceStatus.setTextColor(Color.parseColor("#F00000"));
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_control_status_offline);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceStatus.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case 1:
                        // 在线
                        tvDeviceStatus.setText(item.dnd == 0 ? "在线" : "在线（免打扰）");
                        tvDeviceStatus.setTextColor(Color.parseColor("#00EE38"));
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_control_status_idle);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceStatus.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                    case 2:
                        // 繁忙
                        tvDeviceStatus.setText(item.dnd == 0 ? "繁忙" : "繁忙（免打扰）");
                        tvDeviceStatus.setTextColor(Color.parseColor("#F86F00"));
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_control_status_busy);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 25, 25);
                            tvDeviceStatus.setCompoundDrawables(drawable, null, null, null);
                        }
                        break;
                }
            }
        });

        // 设置Group的点击监听
        lvAreas.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mAreaList == null) {
                    return false;
                }
                mAreaId = mAreaList.get(groupPosition).id;
                LogUtils.iTag(TAG, "onGroupClick: area id is " + mAreaId);
                tvCurrentArea.setText("当前区域: " + mAreaList.get(groupPosition).name);
                mCurrentPage = 1;
                requestDeviceList(mCurrentPage, false);
                // Returning false leaves the list's default handling in place, so the group still
                // expands or collapses.
                return false;
            }
        });

        // 设置Child的点击监听
        lvAreas.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mAreaList == null) {
                    return false;
                }
                List<ControlPanelArea.ChildrenBean> children = mAreaList.get(groupPosition).children;
                if (children == null || children.size() == 0) {
                    return false;
                }
                mAreaId = children.get(childPosition).id;
                tvCurrentArea.setText("当前区域: " + children.get(childPosition).name);
                LogUtils.iTag(TAG, "onChildClick: area id is " + mAreaId);
                mCurrentPage = 1;
                requestDeviceList(mCurrentPage, false);
                return false;
            }
        });

        // 设置GridView的滚动监听
        gvFunctions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                        // An exact size match with the server count means every page is in. A page
                        // that adds no items leaves the sizes unequal.
                        if (mDeviceAdapter.getDataList().size() == mTotalCount) {
                            LogUtils.iTag(TAG, "onScrollStateChanged: 数据已加载完毕。");
                            return;
                        }
                        // The page counter moves forward before the request is sent, so the next
                        // load-more asks for the page after this one.
                        mCurrentPage++;
                        requestDeviceList(mCurrentPage, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 请求区域列表数据
        requestAreaData();
        // 请求播放音频列表
        requestAudioList();
    }

    /**
     * 请求播放音频列表
     */
    private void requestAudioList() {
        // Posts method "audio" and converts the reply to a list of AudioInfo by round-tripping
        // through JSON. A null result keeps the previous list.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "audio")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object data) {
                LogUtils.iTag(TAG, "requestAudioList: " + GsonUtil.toJson(data));
                List<AudioInfo> audioInfos = GsonUtil.fromJson(GsonUtil.toJson(data), new TypeToken<List<AudioInfo>>() {
                });
                if (audioInfos == null) {
                    return;
                }

                mAudioList = audioInfos;
            }
        });
    }

    /**
     * 请求设备列表数据
     */
    private void requestDeviceList(int currentPage, boolean loadMore) {
        // Builds one device page query. d_id, page and limit are always sent, and type and status
        // only when a filter is set.
        String token = SPUtils.getInstance().getString(ConstantValue.TOKEN);
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "extension");
        params.put("d_id", String.valueOf(mAreaId));
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(mPageSize));
        if (!TextUtils.isEmpty(mTypeStr)) {
            params.put("type", mTypeStr);
        }
        if (!TextUtils.isEmpty(mStatusStr)) {
            params.put("status", mStatusStr);
        }
        LogUtils.iTag(TAG, "requestDeviceList: params--->" + params.toString());

        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, token)
                .params(params)
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object data) {
                // Replies that arrive after the fragment has left its activity are dropped, so the
                // adapter is not touched.
                if (!isAdded()) {
                    return;
                }

                String jsonStr = GsonUtil.toJson(data);
                LogUtils.iTag(TAG, "requestDeviceList: " + jsonStr);
                // An empty reply clears both the grid and its checked positions, so old checks
                // cannot point at missing rows.
                if (GsonUtil.isEmpty(jsonStr)) {
                    LogUtils.iTag(TAG, "parseJsonData: 没有数据。");
                    mDeviceAdapter.clear();
                    gvFunctions.clearChoices();
                    return;
                }

                // A reply that cannot be parsed, or that has no list, shows "数据异常！" and leaves the
                // grid unchanged.
                ControlPanelDevice controlPanelDevice = GsonUtil.fromJson(jsonStr, ControlPanelDevice.class);
                if (controlPanelDevice == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                // The total is stored before the list is checked, so the load-more stop test uses
                // the newest count.
                mTotalCount = controlPanelDevice.count;
                List<ControlPanelDevice.ListBean> deviceList = controlPanelDevice.list;
                if (deviceList == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                // Load-more pages are appended. Any other request replaces the whole grid, which
                // starts with no checked positions.
                if (loadMore) {
                    mDeviceAdapter.addAll(deviceList);
                } else {
                    mDeviceAdapter.set(deviceList);
                    gvFunctions.clearChoices();
                }
                // Records every fetched device's server status by number. The receiver uses these
                // values to undo busy marks.
                for (ControlPanelDevice.ListBean item : deviceList) {
                    // 便于更新状态
                    mDeviceStatusMap.put(item.num, item.status);
                }
            }
        });
    }

    /**
     * 请求区域列表数据
     */
    private void requestAreaData() {
        // Posts method "area". The reply replaces mAreaList and the list adapter, then selects the
        // first area.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "area")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object data) {
                LogUtils.iTag(TAG, "requestAreaData: " + data);
                // A reply that arrives after the fragment is detached is ignored, so no views are
                // touched.
                if (!isAdded()) {
                    return;
                }

                List<ControlPanelArea> controlPanelAreas = GsonUtil.fromJson(GsonUtil.toJson(data), new TypeToken<List<ControlPanelArea>>() {
                });
                if (controlPanelAreas == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                mAreaList = controlPanelAreas;

                // A new adapter is built for each reply rather than updating the old one.
                lvAreas.setAdapter(new ControlAreaExpandableListAdapter(activity, controlPanelAreas));

                // 默认查询第一个条目的数据
                if (controlPanelAreas.size() > 0) {
                    ControlPanelArea controlPanelArea = controlPanelAreas.get(0);
                    mAreaId = controlPanelArea.id;
                    tvCurrentArea.setText("当前区域: " + controlPanelArea.name);
                    mCurrentPage = 1;
                    requestDeviceList(mCurrentPage, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch first drops taps that FastClickUtils reports as too fast. The grid actions
        // then gather checked numbers into mStringBuilder before checking the seat and sending a
        // request.
        switch (v.getId()) {
            case R.id.iv_talk_back: {
                /* 对讲 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Clears leftovers from an earlier action before new numbers are collected.
                mStringBuilder.setLength(0);
                // 获取坐席列表ListView
                ListView lvTelSeats = ((MainActivity) getActivity()).getLvTelSeats();
                // A seat must be checked in MainActivity's list. This check only runs when that
                // list exists.
                if (lvTelSeats != null && lvTelSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                // A checked-positions array can hold entries whose value is false, so the size
                // check alone is not enough. The loop below sets hasChecked only for true entries.
                SparseBooleanArray checkedItemPositions = gvFunctions.getCheckedItemPositions();
                LogUtils.iTag(TAG, "点击了对讲: checkedItemPositions--->" + checkedItemPositions.toString());
                if (checkedItemPositions.size() == 0) {
                    ToastUtils.showShort("请选择区域分机！");
                    return;
                }
                boolean hasChecked = false;
                // Each checked device number is appended followed by a comma. For example,
                // checking 801 and 802 gives "801,802,".
                for (int i = 0; i < checkedItemPositions.size(); i++) {
                    if (checkedItemPositions.valueAt(i)) {
                        hasChecked = true;
                        int key = checkedItemPositions.keyAt(i);
                        List<ControlPanelDevice.ListBean> dataList = mDeviceAdapter.getDataList();
                        String numStr = dataList.get(key).num;
                        mStringBuilder.append(numStr).append(",");
                    }
                }
                if (!hasChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                QuickAdapter<String> adapter = (QuickAdapter<String>) lvTelSeats.getAdapter();
                List<String> telSeatList = adapter.getDataList();
                if (telSeatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                    return;
                }

                int checkedItemPosition = lvTelSeats.getCheckedItemPosition();
                String telNum = telSeatList.get(checkedItemPosition);
                // The "本地坐席" row stands for this device's own seat, so it is replaced by the
                // stored local number.
                if (telNum.equals("本地坐席")) {
                    telNum = mLocalNum;
                }
                mCallingNumber = telNum;
                // The seat goes last. For example, "801,802," becomes "801,802,1001", which
                // requestTalkBack sends as destination, with 1001 also sent as call.
                mStringBuilder.append(telNum);
                LogUtils.iTag(TAG, "点击了对讲: 选中的号码--->" + mStringBuilder.toString());

                requestTalkBack();
                break;
            }
            case R.id.iv_hang_up:
                /* 挂断 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                mStringBuilder.setLength(0);
                // The checked devices are collected the same way as for talkback, but no seat is
                // needed here.
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                String keyNumber = null;
                boolean checked = false;
                List<ControlPanelDevice.ListBean> dataList = mDeviceAdapter.getDataList();
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        checked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = dataList.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!checked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                // 根据Key在list里面找到Value，再依据Value去匹配电话
                keyNumber = mStringBuilder.toString().split(",")[0];
                LogUtils.iTag(TAG, "点击了挂断: keyNumber=" + keyNumber);
                String uuid = "";
                // A call counts as a match if the key is its caller (cid_num) or its callee
                // (callee_num). The first match supplies the uuid.
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(keyNumber) || callStatus.callee_num.equals(keyNumber)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                // The uuid only confirms that a call exists. The hangup request itself sends the
                // number list.
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                // 添加本地坐席号码
                if (!TextUtils.isEmpty(mLocalNum)) {
                    mStringBuilder.append(mLocalNum);
                }
                String hangupNumStr = mStringBuilder.toString();
                requestHangupCall(hangupNumStr);
                break;
            case R.id.iv_listen:
                /* 监听 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Monitoring needs checked devices, a checked seat that becomes mCallingNumber,
                // and a live call of the first checked device. Its uuid is sent with method
                // "monitor".
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                List<ControlPanelDevice.ListBean> list = mDeviceAdapter.getDataList();
                boolean choseChecked = false;
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        choseChecked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = list.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!choseChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                // 获取坐席列表ListView
                ListView lvSeats = ((MainActivity) getActivity()).getLvTelSeats();
                QuickAdapter<String> quickAdapter = (QuickAdapter<String>) lvSeats.getAdapter();
                List<String> seatList = quickAdapter.getDataList();
                if (seatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }

                // Unlike talkback, the seat position is checked for INVALID_POSITION only after
                // the seat list is known to be non-empty.
                int listenSeatPosition = lvSeats.getCheckedItemPosition();
                if (listenSeatPosition == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String seatNum = seatList.get(listenSeatPosition);
                if (seatNum.equals("本地坐席")) {
                    seatNum = mLocalNum;
                }
                mCallingNumber = seatNum;

                // 通过被监听的号码，找到UUID
                keyNumber = mStringBuilder.toString().split(",")[0];
                uuid = "";
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(keyNumber) || callStatus.callee_num.equals(keyNumber)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                requestControl("monitor", uuid);
                break;
            case R.id.iv_join:
                /* 插话 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Same collection, seat choice and uuid lookup as the listen branch, but sends
                // method "StrongPlug".
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                boolean joinChecked = false;
                List<ControlPanelDevice.ListBean> joinDevices = mDeviceAdapter.getDataList();
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        joinChecked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = joinDevices.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!joinChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                // 获取坐席列表ListView
                ListView lvTelSeats = ((MainActivity) getActivity()).getLvTelSeats();
                QuickAdapter<String> adapter = (QuickAdapter<String>) lvTelSeats.getAdapter();
                List<String> telSeatList = adapter.getDataList();
                if (telSeatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }

                int checkedItemPosition = lvTelSeats.getCheckedItemPosition();
                if (checkedItemPosition == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String telNum = telSeatList.get(checkedItemPosition);
                if (telNum.equals("本地坐席")) {
                    telNum = mLocalNum;
                }
                mCallingNumber = telNum;

                keyNumber = mStringBuilder.toString().split(",")[0];
                uuid = "";
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(keyNumber) || callStatus.callee_num.equals(keyNumber)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                requestControl("StrongPlug", uuid);
                break;
            case R.id.iv_chaijiang:
                /* 拆降 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Same steps as the listen branch, but sends method "DownSpeak". chaijiangPeer is
                // the first checked number.
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                String chaijiangPeer = null;
                boolean cfKeyChecked = false;
                List<ControlPanelDevice.ListBean> chaijiangDevices = mDeviceAdapter.getDataList();
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        cfKeyChecked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = chaijiangDevices.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!cfKeyChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                // 获取坐席列表ListView
                ListView lvChaijiangSeats = ((MainActivity) getActivity()).getLvTelSeats();
                QuickAdapter<String> chaijiangSeatAdapter = (QuickAdapter<String>) lvChaijiangSeats.getAdapter();
                List<String> chaijiangSeatList = chaijiangSeatAdapter.getDataList();
                if (chaijiangSeatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }

                int chaijiangSeatPosition = lvChaijiangSeats.getCheckedItemPosition();
                if (chaijiangSeatPosition == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String chaijiangSeatNum = chaijiangSeatList.get(chaijiangSeatPosition);
                if (chaijiangSeatNum.equals("本地坐席")) {
                    chaijiangSeatNum = mLocalNum;
                }
                mCallingNumber = chaijiangSeatNum;

                chaijiangPeer = mStringBuilder.toString().split(",")[0];
                uuid = "";
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(chaijiangPeer) || callStatus.callee_num.equals(chaijiangPeer)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                requestControl("DownSpeak", uuid);
                break;
            case R.id.iv_miyu:
                /* 密语 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Same steps as the listen branch, but sends method "cryptolalia". miyuPeer is the
                // first checked number.
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                String miyuPeer = null;
                boolean msKeyChecked = false;
                List<ControlPanelDevice.ListBean> miyuDevices = mDeviceAdapter.getDataList();
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        msKeyChecked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = miyuDevices.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!msKeyChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                // 获取坐席列表ListView
                ListView lvMiyuSeats = ((MainActivity) getActivity()).getLvTelSeats();
                QuickAdapter<String> miyuSeatAdapter = (QuickAdapter<String>) lvMiyuSeats.getAdapter();
                List<String> miyuSeatList = miyuSeatAdapter.getDataList();
                if (miyuSeatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }

                int miyuSeatPosition = lvMiyuSeats.getCheckedItemPosition();
                if (miyuSeatPosition == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String miyuSeatNum = miyuSeatList.get(miyuSeatPosition);
                if (miyuSeatNum.equals("本地坐席")) {
                    miyuSeatNum = mLocalNum;
                }
                mCallingNumber = miyuSeatNum;

                miyuPeer = mStringBuilder.toString().split(",")[0];
                uuid = "";
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(miyuPeer) || callStatus.callee_num.equals(miyuPeer)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                requestControl("cryptolalia", uuid);
                break;
            case R.id.iv_no_disturb:
                /* 免打扰 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Needs no seat or live call. The comma-terminated list, such as "801,802,", goes
                // straight to requestNoDisturb.
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                List<ControlPanelDevice.ListBean> noDisturbDevices = mDeviceAdapter.getDataList();
                boolean noDisturbChecked = false;
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        noDisturbChecked = true;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = noDisturbDevices.get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (!noDisturbChecked) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                requestNoDisturb(mStringBuilder.toString());
                break;
            case R.id.iv_monitor:
                /* 一键监控 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // This branch leaves mStringBuilder untouched and sends no server request. It
                // hands a camera list to MainActivity.
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                // Opens the camera list of the first checked device that has cameras. checkedIndex only
                // records that something was checked, so a selection with no cameras shows "no
                // monitor data" rather than "select a device". The size check skips positions
                // beyond the current data list.
                int checkedIndex = -1;
                List cameraList = null;
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        if (key <= mDeviceAdapter.getDataList().size() - 1) {
                            ControlPanelDevice.ListBean listBean = mDeviceAdapter.getDataList().get(key);
                            if (listBean.camera != null && listBean.camera.size() > 0) {
                                cameraList = listBean.camera;
                                checkedIndex = i;
                                break;
                            }
                        }
                        checkedIndex = i;
                    }
                }
                if (checkedIndex == -1) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                if (cameraList == null) {
                    ToastUtils.showShort("没有监控数据！");
                    return;
                }

                LogUtils.iTag(TAG, "一键监控onClick: cameraList=" + cameraList.toString());
                ((MainActivity) getActivity()).showVideoLinkageDialog(cameraList);
                break;
            case R.id.iv_control_play:
                /* 按钮播放 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Collects every checked number. playCheckedIndex only records that at least one
                // true entry was found.
                mStringBuilder.setLength(0);
                if (gvFunctions.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }
                int playCheckedIndex = -1;
                for (int i = 0; i < gvFunctions.getCheckedItemPositions().size(); i++) {
                    if (gvFunctions.getCheckedItemPositions().valueAt(i)) {
                        playCheckedIndex = i;
                        int key = gvFunctions.getCheckedItemPositions().keyAt(i);
                        String num = mDeviceAdapter.getDataList().get(key).num;
                        mStringBuilder.append(num).append(",");
                    }
                }
                if (playCheckedIndex == -1) {
                    ToastUtils.showShort("请选中区域分机！");
                    return;
                }

                // The dialog receives the list as a string. mStringBuilder also keeps it, and the
                // dialog's stop button reads it from there.
                showChoseAudioDialog(mStringBuilder.toString());
                break;
            case R.id.btn_control_panel_call:
                /* 拨打 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // A number must be typed and a local seat registered before dialling.
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                // A call is placed only when the phone core exists and has no current call.
                // Otherwise the tap has no effect and no message is shown.
                Core core = ZHPhoneManager.getCore();
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
            case R.id.fl_chose_operation:
                /* 设备类型 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Both popups are closed first, so at most one is shown. Picking a value only
                // stores the filter, and the grid reloads when search is pressed.
                dismissPop();
                showChoseOperationPop();
                break;
            case R.id.fl_chose_status:
                /* 设备状态 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                dismissPop();
                showChoseStatusPop();
                break;
            case R.id.btn_search:
                /* 查询 */
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Search restarts from page 1 with the current area, type and status, replacing
                // the grid and clearing checks.
                mCurrentPage = 1;
                requestDeviceList(mCurrentPage, false);
                break;
        }
    }

    /**
     * 显示选择播放音频的对话框
     */
    private void showChoseAudioDialog(String selectNumbers) {
        // Each newly opened dialog starts with the shout button in start mode, whatever state the
        // previous dialog left.
        mNeedStartShout = true;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chose_audio, null);
        RippleView rippleView = view.findViewById(R.id.ripple_view);
        btnShout = view.findViewById(R.id.btn_shout_start);
        Button btnStop = view.findViewById(R.id.btn_stop);
        View ivClose = view.findViewById(R.id.iv_close);
        // The close icon stops the ripple animation and dismisses the dialog.
        ivClose.setOnClickListener(v -> {
            if (rippleView != null) {
                rippleView.stopRipple();
            }
            mChoseAudioDialog.dismiss();
        });
        ListView lvAudio = view.findViewById(R.id.lv_audio);
        // The list is built from mAudioList as it is now. Each row shows a 1-based index and the
        // file name.
        lvAudio.setAdapter(new QuickAdapter<AudioInfo>(getActivity(), R.layout.item_audio_play, mAudioList) {
            @Override
            protected void convert(BaseAdapterHelper helper, AudioInfo item) {
                helper.setText(R.id.tv_index, String.valueOf(helper.getPosition() + 1));
                helper.setText(R.id.tv_audio_file_name, item.name);
                String audioFileName = item.name;
                // A row's play button sends play_music for that file to the numbers captured when
                // the dialog opened.
                helper.getView(R.id.btn_play_audio).setOnClickListener(v -> {
                    if (FastClickUtils.isFastClick()) {
                        return;
                    }
                    requestPlayAudio(selectNumbers, audioFileName);
                });
            }
        });
        lvAudio.setItemChecked(0, true);

        // 广播
        btnShout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // 获取坐席列表ListView
                MainActivity ma = (MainActivity) getActivity();
                if (ma == null) {
                    return;
                }
                ListView lvTelSeats = ma.getLvTelSeats();
                if (lvTelSeats != null && lvTelSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                QuickAdapter<String> adapter = (QuickAdapter<String>) lvTelSeats.getAdapter();
                List<String> telSeatList = adapter.getDataList();
                if (telSeatList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                    return;
                }

                int checkedItemPosition = lvTelSeats.getCheckedItemPosition();
                String telNum = telSeatList.get(checkedItemPosition);
                if (telNum.equals("本地坐席")) {
                    telNum = mLocalNum;
                }

                Log.i(TAG, "onClick: mNeedStartShout=" + mNeedStartShout);
                if (mNeedStartShout) {
                    requestStartShout(selectNumbers, telNum, rippleView);
                } else {
                    // Stopping sends the devices and the seat as one string. For example,
                    // "801,802," and 1001 give "801,802,1001".
                    requestStopShout(selectNumbers + telNum, rippleView);
                }
            }
        });

        // 停止播放音频
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the call of the first number in mStringBuilder, matching only each call's
                // caller number (cid_num).
                String keyNumber = mStringBuilder.toString().split(",")[0];
                LogUtils.iTag(TAG, "停止播放音频: keyNumber=" + keyNumber);
                String uuid = "";
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(keyNumber)) {
                            uuid = callStatus.uuid;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }

                // 添加本地坐席号码, to a copy: the buffer keeps the selection for a later press
                String hangupNumStr = mStringBuilder.toString();
                if (!TextUtils.isEmpty(mLocalNum)) {
                    hangupNumStr += mLocalNum;
                }
                requestHangupCall(hangupNumStr);
            }
        });

        // The dialog window is sized from the px1130 and px850 dimensions after show(), because
        // the window is set up once the dialog is shown.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px1130);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px850);
        mChoseAudioDialog = new Dialog(activity, R.style.FusionDialog);
        mChoseAudioDialog.setContentView(view);
        mChoseAudioDialog.show();
        Window window = mChoseAudioDialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /**
     * 停止喊话
     */
    private void requestStopShout(String selectNumbers, RippleView rippleView) {
        LogUtils.iTag(TAG, "requestStopShout: selectNumbers=" + selectNumbers + ", meetingId=" + mMeetingId);
        // The flag is set back to start mode before the reply, so a second tap while the stop
        // request is pending would start a new shout.
        mNeedStartShout = true;

        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "stop_propaganda")
                .addParam("meeting", TextUtils.isEmpty(mMeetingId) ? "" : mMeetingId)
                .addParam("object", selectNumbers)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // On failure the flag and label go back to stop mode, so the next press retries
                // the stop.
                mNeedStartShout = false;
                if (btnShout != null) {
                    btnShout.setText("停止喊话");
                }
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestStopShout: " + response);
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    mNeedStartShout = false;
                    if (btnShout != null) {
                        btnShout.setText("停止喊话");
                    }
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                // Only code 200 counts as success. Any other code restores stop mode and shows the
                // server message, or "执行失败！" if it is empty.
                if (result.code != 200) {
                    mNeedStartShout = false;
                    if (btnShout != null) {
                        btnShout.setText("停止喊话");
                    }
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }

                if (btnShout != null) {
                    btnShout.setText("开始喊话");
                }
                if (rippleView != null) {
                    rippleView.stopRipple();
                }
                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * 开始喊话
     */
    private void requestStartShout(String selectNumbers, String telNumber, RippleView rippleView) {
        LogUtils.iTag(TAG, "requestStartShout: selectNumbers=" + selectNumbers + "telSeat=" + telNumber);
        // Switching to stop mode before sending means a second tap while the start request is
        // pending sends a stop rather than a second start.
        mNeedStartShout = false;

        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "propaganda")
                .addParam("num", telNumber)
                .addParam("object", selectNumbers)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // A failed start restores start mode and stops the ripple, so the button and the
                // animation agree again.
                mNeedStartShout = true;
                if (rippleView != null) {
                    rippleView.stopRipple();
                }
                if (btnShout != null) {
                    btnShout.setText("开始喊话");
                }
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestStartShout: " + response);
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    mNeedStartShout = true;
                    if (btnShout != null) {
                        btnShout.setText("开始喊话");
                    }
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    mNeedStartShout = true;
                    if (btnShout != null) {
                        btnShout.setText("开始喊话");
                    }
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }

                if (btnShout != null) {
                    btnShout.setText("停止喊话");
                }
                if (rippleView != null) {
                    rippleView.startRipple();
                }
                // The reply's data is kept as text and sent back as "meeting" by requestStopShout.
                if (result.data != null) {
                    mMeetingId = result.data.toString();
                }
            }
        });
    }

    /**
     * 发起播放音频
     */
    private void requestPlayAudio(String selectNumbers, String audioFileName) {
        // Sends the comma-terminated device list as "destination" and the file name as "music".
        // Only a message is shown on the result.
        LogUtils.iTag(TAG, "requestPlayAudio: destinationNum=" + selectNumbers + ", audioFileName=" + audioFileName);
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play_music")
                .addParam("destination", selectNumbers)
                .addParam("music", audioFileName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }

                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * Posts method "dnd" with the device list. On success the grid's dnd flags are toggled
     * locally, not reloaded.
     */
    private void requestNoDisturb(String numbers) {
        LogUtils.iTag(TAG, "requestNoDisturb: numbers=" + numbers);
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "dnd")
                .addParam("destination", numbers)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }
                ToastUtils.showShort("执行成功！");
                // The devices sent are found by number in the grid as it is when the reply arrives,
                // which may have been reloaded or ticked anew since. Each one's dnd flag is then
                // toggled locally between 0 and 1, without refetching from the server.
                List<String> sent = Arrays.asList(numbers.split(","));
                for (ControlPanelDevice.ListBean listBean : mDeviceAdapter.getDataList()) {
                    if (sent.contains(listBean.num)) {
                        if (listBean.dnd == 0) {
                            listBean.dnd = 1;
                        } else {
                            listBean.dnd = 0;
                        }
                    }
                }
                mDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 操作管理
     *
     * @param method
     */
    private void requestControl(String method, String uuid) {
        // Sends the chosen method, the live call's uuid, and mCallingNumber as "num". The branches
        // set that seat just before calling this.
        LogUtils.iTag(TAG, "requestControl: method=" + method + ", id=" + uuid);
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", method)
                .addParam("uuid", uuid)     // GENERAL:通话的UUID参数
                .addParam("num", mCallingNumber)     // MONITOR:主叫坐席
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "requestControl onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }
                // On success the shared buffer and the stored CALL_STATUS_UUID preference are both
                // cleared.
                mStringBuilder.setLength(0);
                SPUtils.getInstance().put(ConstantValue.CALL_STATUS_UUID, "");
                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * 挂断电话
     */
    private void requestHangupCall(String numStr) {
        // Sends the comma-joined numbers as "num". On success the stored CALL_STATUS_UUID is
        // cleared, but mStringBuilder is left as it is.
        LogUtils.iTag(TAG, "requestHangupCall: numStr=" + numStr);
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "hangup")
                .addParam("num", numStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "requestHangupCall onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }
                SPUtils.getInstance().put(ConstantValue.CALL_STATUS_UUID, "");
                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * 对讲
     */
    private void requestTalkBack() {
        // mStringBuilder is read when the request is built, so it must already hold the devices
        // followed by the seat. It is cleared only after a successful reply.
        LogUtils.iTag(TAG, "requestTalkBack: >>>>>>>>>>>>>>>>>>");
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "talkback")
                .addParam("call", mCallingNumber)
                .addParam("destination", mStringBuilder.toString())
                .addParam("auto_answer", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "requestTalkBack onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                if (result == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (result.code != 200) {
                    ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                    return;
                }
                mStringBuilder.setLength(0);
                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * 操作管理
     */
    private void showChoseOperationPop() {
        // A new popup and adapter are built on each open. Choosing a row sets the label and
        // mTypeStr but does not reload the grid.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = view.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<DeviceType>(getContext(), R.layout.item_chose_date, mOperations) {
            @Override
            protected void convert(BaseAdapterHelper helper, DeviceType item) {
                helper.setText(R.id.tv_date, item.DeviceTypeZh);
            }
        });
        lvDate.setOnItemClickListener((parent, itemView, position, id) -> {
            dismissPop();
            tvOperation.setText(mOperations.get(position).DeviceTypeZh);
            mTypeStr = mOperations.get(position).DeviceTypeEn;
        });
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px150);
        mChoseOperationPop = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        mChoseOperationPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mChoseOperationPop.setFocusable(true);
        mChoseOperationPop.setOutsideTouchable(true);
        mChoseOperationPop.showAsDropDown(choseOperation);
    }

    /**
     * 设备状态
     */
    private void showChoseStatusPop() {
        // Built the same way as the type popup, but choosing a row sets mStatusStr and the status
        // label.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = view.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<DeviceStatus>(getContext(), R.layout.item_chose_date, mStatus) {
            @Override
            protected void convert(BaseAdapterHelper helper, DeviceStatus item) {
                helper.setText(R.id.tv_date, item.DeviceStatusZh);
            }
        });
        lvDate.setOnItemClickListener((parent, itemView, position, id) -> {
            dismissPop();
            mStatusStr = mStatus.get(position).DeviceStatusEn;
            tvStatus.setText(mStatus.get(position).DeviceStatusZh);
        });
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px150);
        mChoseStatusPop = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mChoseStatusPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mChoseStatusPop.setFocusable(true);
        mChoseStatusPop.setOutsideTouchable(true);
        mChoseStatusPop.showAsDropDown(choseStatus);
    }

    /**
     * Closes whichever filter popup is showing. Either popup field may still be null if it was
     * never opened.
     */
    private void dismissPop() {
        if (mChoseOperationPop != null && mChoseOperationPop.isShowing()) {
            mChoseOperationPop.dismiss();
        }
        if (mChoseStatusPop != null && mChoseStatusPop.isShowing()) {
            mChoseStatusPop.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated, then dismisses an open audio dialog
        // so its window is not left attached.
        activity.unregisterReceiver(mCallStatusReceiver);
        if (mChoseAudioDialog != null && mChoseAudioDialog.isShowing()) {
            mChoseAudioDialog.dismiss();
        }
    }

    /**
     * Receives the call list broadcast. A non-empty list triggers a redraw, where convert marks
     * matching devices busy. An empty list undoes those marks.
     */
    private BroadcastReceiver mCallStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantValue.ACTION_CALL_STATUS.equals(intent.getAction())) {
                // The stored list is replaced even when the extra is missing, so mCallStatusList
                // becomes null in that case.
                mCallStatusList = intent.getParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST);
                if (mCallStatusList == null) {
                    return;
                }

                if (mCallStatusList.size() > 0) {
                    mDeviceAdapter.notifyDataSetChanged();
                } else {
                    // Statuses are restored only while the control-panel tab is checked in
                    // MainActivity's radio group. For example, device 801 reported as 1, then
                    // marked 2 during a call, returns to 1 here.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        RadioGroup radioGroup = mainActivity.getRadioGroup();
                        if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.btn_control_panel) {
                            List<ControlPanelDevice.ListBean> deviceList = mDeviceAdapter.getDataList();
                            for (int i = 0; i < deviceList.size(); i++) {
                                ControlPanelDevice.ListBean item = deviceList.get(i);
                                // Only devices whose number was seen in a server page have a saved
                                // status. Other items keep their current value.
                                if (mDeviceStatusMap != null && mDeviceStatusMap.containsKey(item.num)) {
                                    item.status = mDeviceStatusMap.get(item.num);
                                }
                            }
                            mDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Pairs a type label shown in the popup with the value sent as "type". An empty value means
     * all types.
     */
    private class DeviceType {

        private String DeviceTypeZh;
        private String DeviceTypeEn;

        public DeviceType(String zh, String en) {
            this.DeviceTypeZh = zh;
            this.DeviceTypeEn = en;
        }
    }

    /**
     * Pairs a status label shown in the popup with the value sent as "status". "1" and "0" are the
     * online and offline values, and an empty value means any status.
     */
    private class DeviceStatus {

        private String DeviceStatusZh;
        private String DeviceStatusEn;

        public DeviceStatus(String zh, String en) {
            this.DeviceStatusZh = zh;
            this.DeviceStatusEn = en;
        }
    }

}
