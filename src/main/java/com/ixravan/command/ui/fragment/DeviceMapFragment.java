/*
 * Shows a tree of areas loaded from the server, draws each area's devices as draggable markers
 * over that area's map image, and sends call-control requests for the markers the user has
 * selected. Setup in onActivityCreated requests the areas, selects the first one, and then loads
 * its devices into markers; picking an area in the list repeats the device load for that area. The
 * marker selection in mSelectedMap, the call list from the status broadcast, and the seat chosen
 * in the host activity's seat list together build each control request. The status receiver is
 * registered in onStart and unregistered in onStop, so busy marks only update while the fragment
 * is started.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.list.ControlAreaExpandableListAdapter;
import com.ixravan.command.adapter.quick.QuickAdapter;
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
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * The fragment is the click listener for the call button and all six action icons, and onClick
 * dispatches on the view id.
 */
public class DeviceMapFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DeviceMapFragment";
    /**
     * Offset from the finger's raw screen position to the marker's position, taken on ACTION_DOWN
     * and added back on each ACTION_MOVE. For example, a marker at x=100 touched at raw x=300
     * gives mDownX=-200, so a finger at raw x=350 moves the marker to x=150.
     */
    private float mDownX, mDownY;
    private List<ControlPanelArea> mAreaList;
    /**
     * Area id sent as d_id by requestDeviceList; it stays 0 until an area is picked or the first
     * area is chosen automatically.
     */
    private int mAreaId = 0;
    /**
     * mCallNum mirrors the trimmed input box, mCallingNumber is the seat number the next control
     * request sends, and mLocalNum is this device's SIP number, read once in onCreate.
     */
    private String mCallNum, mCallingNumber, mLocalNum;
    private Activity activity;
    private EditText etInputCallNum;
    private Button btnCall;
    private ExpandableListView lvAreas;
    private TextView tvCurrentArea;
    private ImageView ivMapBg, ivTalkback, ivHangup, ivListen, ivJoin, ivChaiJiang, ivMiyu;
    private AbsoluteLayout mapLayout;
    /**
     * Selection state keyed by device number. It is created on the first device load and kept
     * across area changes, so a number that shows up again keeps its selection.
     */
    private HashMap<String, Boolean> mSelectedMap;
    /**
     * Latest call list from the status broadcast. It is replaced on every broadcast and searched
     * by the listen, barge-in and other control actions to find a call uuid.
     */
    private ArrayList<CallStatus> mCallStatusList;
    /**
     * Shared scratch buffer: each action resets it and then fills it with the selected numbers,
     * each followed by a comma. requestTalkBack reads it as the destination list, so it must be
     * filled before that call.
     */
    private StringBuilder mStringBuilder = new StringBuilder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so a change to the stored SIP number is only seen after the fragment is
        // created again.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_device_map, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvAreas = view.findViewById(R.id.lv_area);
        tvCurrentArea = view.findViewById(R.id.tv_current_area);
        etInputCallNum = view.findViewById(R.id.et_device_map_input_call);
        btnCall = view.findViewById(R.id.btn_device_map_call_out);
        mapLayout = view.findViewById(R.id.fl_device_map);
        ivMapBg = view.findViewById(R.id.iv_device_map_bg);
        ivTalkback = view.findViewById(R.id.iv_talk_back);
        ivHangup = view.findViewById(R.id.iv_hang_up);
        ivListen = view.findViewById(R.id.iv_listen);
        ivJoin = view.findViewById(R.id.iv_join);
        ivChaiJiang = view.findViewById(R.id.iv_chaijiang);
        ivMiyu = view.findViewById(R.id.iv_miyu);

        ivTalkback.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
        ivListen.setOnClickListener(this);
        ivJoin.setOnClickListener(this);
        ivChaiJiang.setOnClickListener(this);
        ivMiyu.setOnClickListener(this);

        btnCall.setOnClickListener(this);
        // Keeps mCallNum trimmed, so input made only of spaces counts as empty when the call
        // button is pressed.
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
        // Glide, the marker inflater and the receiver registration in onStart and onStop all use
        // this field, which is first set here.
        activity = getActivity();

        // Selecting a top-level area shows its name and map and reloads its devices. Returning
        // false lets the list still expand or collapse the group.
        lvAreas.setOnGroupClickListener((ExpandableListView parent, View v, int groupPosition, long id) -> {
            if (mAreaList == null) return false;
            mAreaId = mAreaList.get(groupPosition).id;
            Log.d(TAG, "onGroupClick: area id is " + mAreaId);
            tvCurrentArea.setText(mAreaList.get(groupPosition).name);
            if (!TextUtils.isEmpty(mAreaList.get(groupPosition).location_map)) {
                // location_map is a path added to BASE_URL. When it is empty, the previous area's
                // image stays on screen.
                Glide.with(activity).load(URLConfig.BASE_URL + mAreaList.get(groupPosition).location_map).into(ivMapBg);
            }
            requestDeviceList();
            return false;
        });
        // A sub-area click sends the child's id as the area for the device request but shows the
        // parent group's name list entry and map.
        lvAreas.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

            if (mAreaList == null) return false;
            List<ControlPanelArea.ChildrenBean> children = mAreaList.get(groupPosition).children;
            if (children == null || children.size() == 0) return false;
            mAreaId = children.get(childPosition).id;
            tvCurrentArea.setText(children.get(childPosition).name);
            Log.d(TAG, "onChildClick: area id is " + mAreaId);
            // A sub-area has no map of its own; it lies on its parent's.
            if (!TextUtils.isEmpty(mAreaList.get(groupPosition).location_map)) {
                Glide.with(activity).load(URLConfig.BASE_URL + mAreaList.get(groupPosition).location_map).into(ivMapBg);
            }
            requestDeviceList();
            return false;
        });
        // The area request starts only after both click listeners are set, so the auto-selection
        // in its callback works the same way a user click does.
        requestAreaData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts sent from inside this app can reach the
        // receiver. It is unregistered in onStop.
        ContextCompat.registerReceiver(activity, mCallStatusReceiver, new IntentFilter(ConstantValue.ACTION_CALL_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every action first drops rapid repeat clicks, then checks its inputs in order, showing a
     * toast and returning at the first check that fails.
     */
    @Override
    public void onClick(View v) {
        String uuid = "";
        switch (v.getId()) {
            case R.id.btn_device_map_call_out:
                if (FastClickUtils.isFastClick()) return;
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                // An outgoing call is placed only when the SIP core exists and has no call in
                // progress. Otherwise the click does nothing, with no message.
                Core core = ZHPhoneManager.getCore();
                if (core == null || core.getCurrentCall() != null)
                    return;

                CallManager callManager = ZHPhoneManager.getCallManager();
                if (callManager != null) {
                    // The typed number is passed as both arguments of newOutgoingCall.
                    callManager.newOutgoingCall(mCallNum, mCallNum);
                }
                break;

            // Hang-up sends every selected number in one request, for example "8001,8002,". It
            // needs no seat and no call uuid.
            case R.id.iv_hang_up: //挂断
                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                // With no markers loaded yet the map is null, so the click returns without a
                // toast.
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                requestHangupCall(mStringBuilder.toString());
                break;

            case R.id.iv_listen: //监听

                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                // The seat list is owned by the host activity. These casts require the host to be
                // MainActivity and its adapter to be a QuickAdapter of strings.
                ListView lvTelSeats = ((MainActivity) getActivity()).getLvTelSeats();
                List<String> data = ((QuickAdapter<String>) lvTelSeats.getAdapter()).getDataList();
                if (data.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }
                if (lvTelSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                // The checked row indexes the adapter's data list, which was already checked to be
                // non-empty.
                String callingNum = data.get(lvTelSeats.getCheckedItemPosition());
                // The "本地坐席" row stands for this device, so it is replaced by the locally stored
                // SIP number.
                mCallingNumber = callingNum.equals("本地坐席") ? mLocalNum : callingNum;
                // Only the first selected number is used. It comes from HashMap iteration order,
                // so with several numbers selected, which one counts as first is not fixed.
                String peer = mStringBuilder.toString().split(",")[0];
                // Takes the uuid of the first call in which the number is the caller (cid_num) or
                // the callee (callee_num). If no call matches, uuid stays empty and the user is
                // told there is no call.
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(peer) || callStatus.callee_num.equals(peer)) {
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

            // Same selection, seat and uuid steps as listening, but the request sends "StrongPlug"
            // as the method.
            case R.id.iv_join: //强插

                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                ListView joinLv = ((MainActivity) getActivity()).getLvTelSeats();
                List<String> joinData = ((QuickAdapter<String>) joinLv.getAdapter()).getDataList();
                if (joinData.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }
                if (joinLv.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String joinCallingNum = joinData.get(joinLv.getCheckedItemPosition());
                mCallingNumber = joinCallingNum.equals("本地坐席") ? mLocalNum : joinCallingNum;
                String joinPeer = mStringBuilder.toString().split(",")[0];
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(joinPeer) || callStatus.callee_num.equals(joinPeer)) {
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

            // Same steps as listening, with "DownSpeak" as the method.
            case R.id.iv_chaijiang://拆强

                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                ListView downListView = ((MainActivity) getActivity()).getLvTelSeats();
                List<String> downData = ((QuickAdapter<String>) downListView.getAdapter()).getDataList();
                if (downData.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }
                if (downListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String downCallingNum = downData.get(downListView.getCheckedItemPosition());
                mCallingNumber = downCallingNum.equals("本地坐席") ? mLocalNum : downCallingNum;
                String downPeer = mStringBuilder.toString().split(",")[0];
                if (mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (callStatus.cid_num.equals(downPeer) || callStatus.callee_num.equals(downPeer)) {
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

            // Same steps as listening, with "cryptolalia" as the method.
            case R.id.iv_miyu:
                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                ListView miyuLv = ((MainActivity) getActivity()).getLvTelSeats();
                List<String> miyuData = ((QuickAdapter<String>) miyuLv.getAdapter()).getDataList();
                if (miyuData.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }
                if (miyuLv.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                String miyuCallingNum = miyuData.get(miyuLv.getCheckedItemPosition());
                mCallingNumber = miyuCallingNum.equals("本地坐席") ? mLocalNum : miyuCallingNum;
                String miyuPeer = mStringBuilder.toString().split(",")[0];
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

            // Talkback checks the seat before the selection. It needs no call uuid and sends all
            // selected numbers, not just the first.
            case R.id.iv_talk_back: //去对讲
                if (FastClickUtils.isFastClick()) return;
                mStringBuilder.setLength(0);
                ListView listView = ((MainActivity) getActivity()).getLvTelSeats();
                if (listView != null && listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                if (mSelectedMap == null || mSelectedMap.size() == 0) return;
                for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
                    if (entry.getValue()) {
                        mStringBuilder.append(entry.getKey()).append(",");
                    }
                }
                if (mStringBuilder.length() == 0) {
                    ToastUtils.showShort("请选中分机！");
                    return;
                }
                List<String> list = ((QuickAdapter<String>) listView.getAdapter()).getDataList();
                if (list.size() == 0) {
                    ToastUtils.showShort("电话坐席为空！");
                    return;
                }
                // Example: with 8001 and 8002 selected and the "本地坐席" seat mapped to local number
                // 1000, the buffer becomes "8001,8002,1000" and mCallingNumber becomes 1000.
                String seatNum = list.get(listView.getCheckedItemPosition());
                String source = seatNum.equals("本地坐席") ? mLocalNum : seatNum;
                mCallingNumber = source;
                mStringBuilder.append(source);
                Log.d(TAG, "点击了对讲: 选中的号码--->" + mStringBuilder.toString());
                // The buffer and mCallingNumber are read while the request is built inside this
                // call, so they must be final before it runs.
                requestTalkBack();
                break;
        }
    }


    /**
     * 对指定通话发送控制指令，method 为控制类型，uuid 为通话标识
     */
    private void requestControl(String method, String uuid) {
        // Sends the control method, the call uuid, and the seat number that the click handler just
        // stored in mCallingNumber.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", method)
                .addParam("uuid", uuid)
                .addParam("num", mCallingNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestHangupCall onError: " + e.toString());
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body that cannot be parsed gives a generic toast. A code other than
                        // 200 shows the server's msg, or a fallback text when msg is empty.
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            String msg = TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg;
                            ToastUtils.showShort(msg);
                            return;
                        }
                        // On success the buffer is cleared and the stored CALL_STATUS_UUID
                        // preference is reset to an empty string.
                        mStringBuilder.setLength(0);
                        SPUtils.getInstance().put(ConstantValue.CALL_STATUS_UUID, "");
                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /**
     * numStr is the comma-terminated list built in onClick. The server gets numbers only, with no
     * uuid or seat.
     */
    private void requestHangupCall(String numStr) {
        Log.d(TAG, "requestHangupCall: numStr=" + numStr);
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "hangup")
                .addParam("num", numStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestHangupCall onError: " + e.toString());
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            String msg = TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg;
                            ToastUtils.showShort(msg);
                            return;
                        }
                        SPUtils.getInstance().put(ConstantValue.CALL_STATUS_UUID, "");
                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /**
     * Starts a talkback from the seat (call) to the numbers in the buffer (destination).
     * auto_answer is always sent as "1".
     */
    private void requestTalkBack() {
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "talkback")
                .addParam("call", mCallingNumber)
                .addParam("destination", mStringBuilder.toString())
                .addParam("auto_answer", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestTalkBack onError: " + e.toString());
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            String msg = TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg;
                            ToastUtils.showShort(msg);
                            return;
                        }
                        mStringBuilder.setLength(0);
                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /**
     * Loads the area tree once per activity creation. The device request for the first area is
     * chained from the callback.
     */
    private void requestAreaData() {
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "area")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object data) {
                        // Responses that arrive after the fragment has left its activity (another
                        // tab, or the screen closed) are dropped instead of touching its views.
                        if (!isAdded()) return;
                        String json = GsonUtil.toJson(data);
                        Log.d(TAG, "requestAreaData: " + json);
                        if (GsonUtil.isEmpty(json)) {
                            Log.d(TAG, "requestAreaData: 没有数据。");
                            return;
                        }
                        // The callback hands over an untyped object, so it is serialised to JSON
                        // again and read back as a typed list of areas.
                        List<ControlPanelArea> list = GsonUtil.fromJson(GsonUtil.toJson(data), new TypeToken<List<ControlPanelArea>>() {
                        });
                        if (list == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        mAreaList = list;
                        // Setting a new adapter replaces any earlier tree. mAreaList is set just
                        // before it, so the click listeners index the same list the adapter shows.
                        lvAreas.setAdapter(new ControlAreaExpandableListAdapter(activity, list));
                        // The first area is selected by default, and its map image and devices are
                        // loaded, as picking another area later does.
                        if (list.size() > 0) {
                            ControlPanelArea area = list.get(0);
                            mAreaId = area.id;
                            tvCurrentArea.setText(area.name);
                            if (!TextUtils.isEmpty(area.location_map)) {
                                Glide.with(activity).load(URLConfig.BASE_URL + area.location_map).into(ivMapBg);
                            }
                            requestDeviceList();
                        }
                    }
                });
    }

    /**
     * Reads mAreaId when the request is built. A later area change starts its own request, and
     * whichever response arrives last decides which markers are shown.
     */
    private void requestDeviceList() {
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "extension")
                .addParam("d_id", String.valueOf(mAreaId))
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object data) {
                        if (!isAdded()) return;
                        String json = GsonUtil.toJson(data);
                        Log.d(TAG, "requestDeviceList: " + json);
                        if (GsonUtil.isEmpty(json)) {
                            Log.d(TAG, "requestDeviceList: 没有数据。");
                            return;
                        }
                        ControlPanelDevice controlPanelDevice = GsonUtil.fromJson(json, ControlPanelDevice.class);
                        if (controlPanelDevice == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        List<ControlPanelDevice.ListBean> list = controlPanelDevice.list;
                        // An empty or missing device list removes the old markers but keeps the
                        // background image.
                        if (list != null && list.size() > 0) {
                            initMarkerView(list);
                        } else {
                            // The background image is the only non-marker child, so a count above
                            // 1 means markers are present. removeAllViews drops it too, so it is
                            // added back.
                            if (mapLayout.getChildCount() > 1) {
                                mapLayout.removeAllViews();
                                mapLayout.addView(ivMapBg);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds all markers from the list, restoring each one's selection from mSelectedMap and
     * placing it from its stored coordinates.
     */
    private void initMarkerView(List<ControlPanelDevice.ListBean> list) {
        if (mSelectedMap == null) {
            mSelectedMap = new HashMap<>();
        }
        if (mapLayout.getChildCount() > 1) {
            mapLayout.removeAllViews();
            mapLayout.addView(ivMapBg);
        }

        for (int i = 0; i < list.size(); i++) {
            ControlPanelDevice.ListBean bean = list.get(i);
            // Inflated without a parent; the layout params that position the marker are given when
            // it is added to the map.
            View view = LayoutInflater.from(activity).inflate(R.layout.device_map_marker, null);
            TextView tvSip = view.findViewById(R.id.tv_sip);
            ImageView ivDevice = view.findViewById(R.id.iv_device);
            // The boolean from moveMarker is discarded; the listener always returns false, which
            // leaves the event to the marker view's own handling as well.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    moveMarker(v, event);
                    return false;
                }
            });
            // The bean stored as the tag is how moveMarker and the status receiver find a marker's
            // number and id.
            view.setTag(bean);
            // Selection is restored by device number and then written back, so every shown number
            // has an entry, false for a number not seen before.
            Boolean isSelected = mSelectedMap.get(bean.num);
            if (isSelected != null && isSelected) {
                view.setSelected(true);
            }
            mSelectedMap.put(bean.num, view.isSelected());
            view.setBackgroundResource(view.isSelected() ? R.drawable.shape_round_bg_orange_light_6dp : R.drawable.shape_round_bg_white_6dp);
            // A type not listed here keeps whatever image the marker layout sets by default.
            switch (bean.type) {
                case "switch":
                    ivDevice.setImageResource(R.drawable.ic_device_map_switch);
                    break;
                case "radio":
                    ivDevice.setImageResource(R.drawable.ic_device_map_radio);
                    break;
                case "extension":
                case "fusion_terminal":
                    ivDevice.setImageResource(R.drawable.ic_device_map_extension);
                    break;
                case "videoconferencing":
                    ivDevice.setImageResource(R.drawable.ic_device_map_video_conference);
                    break;
                case "intercom":
                    ivDevice.setImageResource(R.drawable.ic_device_map_intercom);
                    break;
                case "entrance_guard":
                    ivDevice.setImageResource(R.drawable.ic_device_map_door_guard);
                    break;
            }
            // Status 0 shows offline, 1 shows online, and any other value shows busy, each with
            // its own text colour.
            if (bean.status == 0) {
                tvSip.setText(bean.num + "离线");
                tvSip.setTextColor(Color.parseColor("#F00000"));
            } else if (bean.status == 1) {
                tvSip.setText(bean.num + "在线");
                tvSip.setTextColor(Color.parseColor("#00EE38"));
            } else {
                tvSip.setText(bean.num + "繁忙");
                tvSip.setTextColor(Color.parseColor("#F86F00"));
            }
            // A device with no coordinates goes on the top edge, 20 px further right per list
            // index; the fourth device (i=3) lands at x=60, y=0.
            if (TextUtils.isEmpty(bean.coords)) {
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, i * 20, 0);
                mapLayout.addView(view, params);
            } else {
                int x, y;
                // "120,45" gives (120,45). "120,abc" keeps x=120 and falls back to y=0. "120,"
                // splits into a single element, so reading index 1 throws, and the result is again
                // (120,0).
                if (bean.coords.contains(",")) {
                    x = 0;
                    try {
                        x = Integer.parseInt(bean.coords.split(",")[0]);
                        y = Integer.parseInt(bean.coords.split(",")[1]);
                    } catch (Exception e) {
                        Log.e(TAG, "initMarkerView: parseInt error, " + e.toString());
                        y = 0;
                    }
                } else {
                    try {
                        x = Integer.parseInt(bean.coords);
                        y = 0;
                    } catch (Exception e) {
                        Log.e(TAG, "initMarkerView: parseInt error, " + e.toString());
                        y = 0;
                        x = 0;
                    }
                }
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
                mapLayout.addView(view, params);
            }

        }
    }

    /**
     * Down records the touch offset, move drags the marker, and up flips its selection and uploads
     * its position. A tap without any movement therefore also toggles the marker and sends its
     * unchanged coordinates.
     */
    private boolean moveMarker(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = v.getX() - event.getRawX();
                mDownY = v.getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A zero-duration animation moves the marker at once, following the finger on
                // every move event.
                v.animate()
                        .x(event.getRawX() + mDownX)
                        .y(event.getRawY() + mDownY)
                        .setDuration(0)
                        .start();

                break;

            case MotionEvent.ACTION_UP:
                // getX and getY are relative to the map layout, the same space as the
                // AbsoluteLayout positions, so a reload places the marker where it was dropped.
                int x = Math.round(v.getX());
                int y = Math.round(v.getY());
                v.setSelected(!v.isSelected());
                v.setBackgroundResource(v.isSelected() ? R.drawable.shape_round_bg_orange_light_6dp : R.drawable.shape_round_bg_white_6dp);
                Log.d(TAG, "moveMarker: mSelectedMap=" + mSelectedMap.toString());
                ControlPanelDevice.ListBean bean = (ControlPanelDevice.ListBean) v.getTag();
                // Stored by device number, so the selection survives the marker views being
                // rebuilt by the next device load.
                mSelectedMap.put(bean.num, v.isSelected());
                requestUploadLocation(x, y, bean.id);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Saves a marker position as "x,y", the same format initMarkerView parses. A failure is only
     * logged, while success shows a toast.
     */
    private void requestUploadLocation(int x, int y, int id) {
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LOCATION)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "GPS")
                .addParam("id", String.valueOf(id))
                .addParam("coords", x + "," + y)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.d(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            String msg = TextUtils.isEmpty(jsonResult.msg) ? "requestUploadLocation: 执行失败！" : "requestUploadLocation: " + jsonResult.msg;
                            Log.d(TAG, msg);
                            return;
                        }
                        ToastUtils.showShort("更新成功！");
                    }
                });
    }

    /**
     * On each status broadcast, marks the markers of numbers in a call as busy. An empty call list
     * instead reloads the devices from the server.
     */
    private BroadcastReceiver mCallStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConstantValue.ACTION_CALL_STATUS.equals(action)) {
                // A missing extra makes the list null, so later control clicks find no call.
                mCallStatusList = intent.getParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST);
                if (mCallStatusList == null) return;
                if (mCallStatusList.size() > 0) {
                    // Collects each call's caller and dest numbers with a trailing comma each, for
                    // example "8001,9000," for a single call.
                    StringBuilder peers = new StringBuilder();
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (!TextUtils.isEmpty(callStatus.cid_num)) {
                            peers.append(callStatus.cid_num).append(",");
                        }
                        if (!TextUtils.isEmpty(callStatus.dest)) {
                            peers.append(callStatus.dest).append(",");
                        }
                    }
                    if (mapLayout.getChildCount() > 1) {
                        for (int i = 0; i < mapLayout.getChildCount(); i++) {
                            View childAt = mapLayout.getChildAt(i);
                            // Skips the background image, so only markers, which carry a bean tag,
                            // are read.
                            if (childAt instanceof ImageView) continue;
                            ControlPanelDevice.ListBean bean = (ControlPanelDevice.ListBean) childAt.getTag();
                            // Matching compares whole entries of the comma-joined list. Markers are
                            // only ever switched to busy here; they go back to the server's status
                            // only when an empty list triggers the full reload below.
                            if (("," + peers).contains("," + bean.num + ",")) {
                                TextView tvSip = childAt.findViewById(R.id.tv_sip);
                                tvSip.setText(bean.num + "繁忙");
                                tvSip.setTextColor(Color.parseColor("#F86F00"));
                            }
                        }
                    }
                } else {
                    // With no active calls, busy marks are cleared by reloading the devices and
                    // their server status.
                    requestDeviceList();
                }
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so status broadcasts are not handled while the
        // fragment is stopped.
        activity.unregisterReceiver(mCallStatusReceiver);
    }
}
