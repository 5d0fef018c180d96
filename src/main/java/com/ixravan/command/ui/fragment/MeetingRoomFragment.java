/*
 * Shows the meeting rooms from the server in two lists, fixed and temporary, and shows the
 * participants of the selected room in a multi-choice grid. The room list loads once the activity
 * exists. The first fixed room, or else the first temporary room, is selected automatically and
 * its details are fetched. Item clicks and the list callback write the current room's name, id and
 * number into shared fields. Every toolbar action then reads those fields, together with the
 * grid's checked positions, to build a POST to the same meeting-room URL, always carrying the
 * stored token header. A separate text field dials a typed number through the VoIP call manager.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.MeetingRoom;
import com.ixravan.command.bean.MeetingRoomDetail;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.utils.DisplayUtils;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * Acts as the click listener for every toolbar button, and one onClick dispatches on the view id.
 * The adapters and the activity field are only valid after onActivityCreated has run.
 */
public class MeetingRoomFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MeetingRoomFragment";
    private ListView lvFixMeeting;
    private ListView lvTemporaryMeeting;
    private GridView gvMeetings;
    /**
     * Captured in onActivityCreated and used as the context for the adapters and the invite popup.
     * It is null before that callback.
     */
    private Activity activity;

    private QuickAdapter<MeetingRoom.FixedBean> mFixMeetingAdapter;
    private QuickAdapter<MeetingRoom.TemporaryBean> mTemporaryMeetingAdapter;
    private QuickAdapter<MeetingRoomDetail> mDetailAdapter;

    /**
     * Extra number typed into the invite popup. It is reset to null each time a popup is built and
     * is appended after the selected participants' numbers.
     */
    private String mInviteNumber;
    /**
     * Room id sent only by the "establish" request. It stays 0 until a room has been chosen.
     */
    private int mMeetingRoomId;
    private EditText etInputCallNum;
    private Button btnCallOut;
    private ImageView ivInvite;
    private ImageView ivStart;
    private ImageView ivClose;
    private ImageView ivMuteAll;
    private ImageView ivMuteAllCancel;
    private ImageView ivMute;
    private ImageView ivUnMute;
    private ImageView ivRemove;
    private PopupWindow mInvitePop;

    /**
     * Conference number of the current room. Every control, start, close and invite request
     * refuses to send while it is null or empty, so nothing is sent before a room is chosen.
     */
    private String mMeetingRoomNum;
    /**
     * Read once in onCreate, so a SIP number stored later is not seen until the fragment is
     * created again. It is used only to block call-out when it is empty.
     */
    private String mLocalNum;
    /**
     * Kept up to date by the text watcher rather than read from the EditText at click time.
     */
    private String mCallNum;
    /**
     * Shown in every grid cell, because the detail items themselves carry no room name.
     */
    private String mMeetingRoomName;
    /**
     * Replaced by a new view each time the invite popup is inflated.
     */
    private EditText etInviteNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so it is available for the first call-out click.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_meeting_room, container, false);
        initView(view);
        return view;
    }

    /**
     * Only looks up views and wires listeners. Adapters are created later, in onActivityCreated,
     * because they need the activity as context.
     */
    private void initView(View view) {
        lvFixMeeting = view.findViewById(R.id.lv_fix_conference_room);
        lvTemporaryMeeting = view.findViewById(R.id.lv_temporary_conference_room);
        gvMeetings = view.findViewById(R.id.gv_meetings);

        ivInvite = view.findViewById(R.id.iv_invite_meeting);
        ivStart = view.findViewById(R.id.iv_start_meeting);
        ivClose = view.findViewById(R.id.iv_close_meeting);
        ivMuteAllCancel = view.findViewById(R.id.iv_mute_all_cancel);
        ivMuteAll = view.findViewById(R.id.iv_mute_all);
        ivUnMute = view.findViewById(R.id.iv_un_mute);
        ivMute = view.findViewById(R.id.iv_mute);
        ivRemove = view.findViewById(R.id.iv_remove);

        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);

        ivInvite.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivMuteAllCancel.setOnClickListener(this);
        ivMuteAll.setOnClickListener(this);
        ivUnMute.setOnClickListener(this);
        ivMute.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);
        // Trims the text on every edit, so input that is only whitespace counts as empty in the
        // call-out check.
        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mCallNum = s.toString().trim();
            }
        });
    }

    /**
     * Adapters are created before requestMeetingRoom is called, so the list callback always finds
     * them ready to fill.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // The adapter is assigned inside setAdapter so that item clicks and network callbacks can
        // reach it through the field.
        lvFixMeeting.setAdapter(mFixMeetingAdapter
                = new QuickAdapter<MeetingRoom.FixedBean>(activity, R.layout.item_list_meeting_room) {
            @Override
            protected void convert(BaseAdapterHelper helper, MeetingRoom.FixedBean item) {
                helper.setText(R.id.tv_meeting_room_name, item.name);
            }
        });

        lvTemporaryMeeting.setAdapter(mTemporaryMeetingAdapter
                = new QuickAdapter<MeetingRoom.TemporaryBean>(activity, R.layout.item_list_meeting_room) {
            @Override
            protected void convert(BaseAdapterHelper helper, MeetingRoom.TemporaryBean item) {
                helper.setText(R.id.tv_meeting_room_name, item.name);
            }
        });

        // Copies the clicked room into the shared fields before fetching its details. Later
        // control requests use these fields even if the detail request fails.
        lvFixMeeting.setOnItemClickListener((parent, view, position, id) -> {
            MeetingRoom.FixedBean item = mFixMeetingAdapter.getDataList().get(position);
            mMeetingRoomName = item.name;
            mMeetingRoomId = item.id;
            mMeetingRoomNum = item.num;
            requestMeetingDetail(item.id, item.num);
        });

        lvTemporaryMeeting.setOnItemClickListener((parent, view, position, id) -> {
            MeetingRoom.TemporaryBean item = mTemporaryMeetingAdapter.getDataList().get(position);
            mMeetingRoomName = item.name;
            mMeetingRoomId = item.id;
            mMeetingRoomNum = item.num;
            requestMeetingDetail(item.id, item.num);
        });

        // Grid adapter for the participants of the current room. Its checked positions index into
        // this adapter's data list.
        gvMeetings.setAdapter(mDetailAdapter
                = new QuickAdapter<MeetingRoomDetail>(activity, R.layout.item_grid_meeting_room) {
            @Override
            protected void convert(BaseAdapterHelper helper, MeetingRoomDetail item) {
                helper.setText(R.id.tv_meeting_room_name, mMeetingRoomName);
                helper.setText(R.id.tv_sip_name, item.name);
                helper.setText(R.id.tv_sip_number, item.num);

                ImageView iv = helper.getView(R.id.iv_room_status);
                TextView tv = helper.getView(R.id.tv_room_status);
                // A status of 0 shows the invite label, a cyan text colour and the invite icon.
                // Any other value shows the remove label, red text and the remove icon.
                tv.setText(item.status == 0 ? "可邀请" : "可移出");
                tv.setTextColor(item.status == 0 ? Color.parseColor("#00FCF3") : Color.RED);
                iv.setImageResource(item.status == 0 ? R.drawable.ic_meeting_invite : R.drawable.ic_meeting_remove);
            }
        });

        // Runs last, so that both list adapters exist before any response can arrive.
        requestMeetingRoom();
    }

    /**
     * 获取会议详情
     *
     * @param id  会议ID
     * @param num 会议室号码
     */
    private void requestMeetingDetail(int id, String num) {
        // Called from both list-item clicks and from the list callback's automatic selection. The
        // result replaces the grid's contents.
        Log.d(TAG, "requestMeetingDetail: id=" + id + ", num=" + num);
        // Posts method=detail with the room id and number. The callback receives an untyped
        // object, which is serialised back to JSON and parsed as a typed list.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MEETING_ROOM)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "detail")
                .addParam("id", String.valueOf(id))
                .addParam("num", num)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object result) {
                        String json = GsonUtil.toJson(result);
                        Log.d(TAG, "requestMeetingDetail: " + json);
                        // Checks on the previous list's positions would pick other participants.
                        gvMeetings.clearChoices();
                        // An empty result clears the grid, so the previous room's participants are
                        // not left on screen for a room that has none.
                        if (GsonUtil.isEmpty(json)) {
                            mDetailAdapter.clear();
                            return;
                        }
                        List<MeetingRoomDetail> meetingRoomDetails
                                = GsonUtil.fromJson(json, new TypeToken<List<MeetingRoomDetail>>() {
                        });
                        // On a parse failure the grid keeps the previous room's participants, but
                        // their checks have already been cleared.
                        if (meetingRoomDetails == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        // Replaces the grid contents with the new room's participants.
                        mDetailAdapter.set(meetingRoomDetails);
                    }
                });

    }

    /**
     * 获取会议室列表,这里需要把固定会议室和临时会议室区分开来
     */
    private void requestMeetingRoom() {
        // Posts method=list. The response is expected to hold separate fixed and temporary room
        // lists.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_MEETING_ROOM)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "list")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object result) {
                        String json = GsonUtil.toJson(result);
                        Log.d(TAG, "requestMeetingRoomData: " + json);
                        // Only the list callback stops when the fragment has left its activity. The
                        // detail callback writes to the adapter without this check.
                        if (!isAdded()) {
                            return;
                        }
                        // A null result means the JSON could not be parsed into a MeetingRoom, and
                        // neither list is changed.
                        MeetingRoom meetingRoom = GsonUtil.fromJson(json, MeetingRoom.class);
                        if (meetingRoom == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        List<MeetingRoom.FixedBean> fixedBeans = meetingRoom.fixed;
                        // A null fixed list leaves that adapter untouched. A non-empty list checks
                        // its first row and loads that room's details.
                        if (fixedBeans != null) {
                            mFixMeetingAdapter.set(fixedBeans);
                            if (fixedBeans.size() > 0) {
                                lvFixMeeting.setItemChecked(0, true);
                                MeetingRoom.FixedBean item = fixedBeans.get(0);
                                mMeetingRoomName = item.name;
                                mMeetingRoomId = item.id;
                                mMeetingRoomNum = item.num;
                                requestMeetingDetail(item.id, item.num);
                            }
                        }

                        List<MeetingRoom.TemporaryBean> temporaryBeans = meetingRoom.temporary;
                        if (temporaryBeans != null) {
                            mTemporaryMeetingAdapter.set(temporaryBeans);
                            // The first temporary room is auto-selected only when the fixed list
                            // is present and empty. For example, fixed=[] with temporary=[A]
                            // selects A, while a missing fixed list selects nothing, and so does a
                            // non-empty one.
                            if (temporaryBeans.size() > 0 && fixedBeans != null && fixedBeans.size() == 0) {
                                lvTemporaryMeeting.setItemChecked(0, true);
                                MeetingRoom.TemporaryBean item = temporaryBeans.get(0);
                                mMeetingRoomName = item.name;
                                mMeetingRoomId = item.id;
                                mMeetingRoomNum = item.num;
                                requestMeetingDetail(item.id, item.num);
                            }
                        }

                    }
                });
    }

    /**
     * Every branch first drops rapid repeated clicks through FastClickUtils and then checks its
     * own preconditions before any request is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invite_meeting:
                if (FastClickUtils.isFastClick()) return;
                // In multi-choice mode the checked-position array can also hold false entries for
                // rows that were unchecked. A non-zero size therefore does not prove that anything
                // is checked, which is why the loops below test valueAt.
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                StringBuilder builder = new StringBuilder();
                SparseBooleanArray sparseBooleanArray = gvMeetings.getCheckedItemPositions();

                if (sparseBooleanArray.size() <= 0) {
                    return;
                }
                SparseBooleanArray items = gvMeetings.getCheckedItemPositions();
                // Collects the SIP number (not the id) of each checked participant, each one
                // followed by a comma. For example, rows 0 and 2 with numbers 801 and 803 give
                // "801,803,".
                for (int i = 0; i < items.size(); i++) {
                    if (items.valueAt(i)) {
                        MeetingRoomDetail item
                                = mDetailAdapter.getDataList().get(gvMeetings.getCheckedItemPositions().keyAt(i));
                        builder.append(item.num);
                        builder.append(",");
                    }
                }
                // The builder stays empty when every remaining entry is false, that is, when rows
                // were checked and then unchecked again.
                if (TextUtils.isEmpty(builder.toString())) {
                    ToastUtils.showShort("会议室号码为空！");
                    return;
                }
                // Closes any invite popup that is still open, so only one is ever shown.
                dismissPop();
                showInvitePop(builder.toString());
                break;
            case R.id.iv_start_meeting:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                // Requires a checked participant even though the request itself uses only the
                // current room's fields.
                requestStartOrCloseMeeting("establish");
                break;
            case R.id.iv_close_meeting:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                requestStartOrCloseMeeting("close");
                break;
            case R.id.iv_mute_all_cancel:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                // "all" in place of an id list applies the action to every participant of the
                // conference.
                requestControlMeeting("Unmute", "all");
                break;
            case R.id.iv_mute_all:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                requestControlMeeting("mute", "all");
                break;
            case R.id.iv_un_mute:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                // Collects participant ids rather than numbers, each followed by a comma.
                // unMuteCount holds the index of the last true entry and stays -1 when no entry is
                // true.
                StringBuilder unMuteBuilder = new StringBuilder();
                int unMuteCount = -1;
                for (int i = 0; i < gvMeetings.getCheckedItemPositions().size(); i++) {
                    if (gvMeetings.getCheckedItemPositions().valueAt(i)) {
                        MeetingRoomDetail item = mDetailAdapter.getDataList()
                                .get(gvMeetings.getCheckedItemPositions().keyAt(i));
                        unMuteBuilder.append(item.id);
                        unMuteBuilder.append(",");
                        unMuteCount = i;
                    }
                }
                Log.d(TAG, "iv_mute onClick: " + unMuteBuilder.toString());
                if (unMuteCount == -1) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                // Sends the id list with its trailing comma, for example "12,15,".
                requestControlMeeting("Unmute", unMuteBuilder.toString());
                break;

            // Same collection as the unmute branch, but it sends method "mute".
            case R.id.iv_mute:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                StringBuilder muteBuilder = new StringBuilder();
                int muteCount = -1;
                for (int i = 0; i < gvMeetings.getCheckedItemPositions().size(); i++) {
                    if (gvMeetings.getCheckedItemPositions().valueAt(i)) {
                        MeetingRoomDetail item = mDetailAdapter.getDataList()
                                .get(gvMeetings.getCheckedItemPositions().keyAt(i));
                        muteBuilder.append(item.id);
                        muteBuilder.append(",");
                        muteCount = i;
                    }
                }
                if (muteCount == -1) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                requestControlMeeting("mute", muteBuilder.toString());
                break;
            // Same collection as the unmute branch, but it sends method "remove".
            case R.id.iv_remove:
                if (FastClickUtils.isFastClick()) return;
                if (gvMeetings.getCheckedItemPositions().size() == 0) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                StringBuilder removeBuilder = new StringBuilder();
                int removeCount = -1;
                for (int i = 0; i < gvMeetings.getCheckedItemPositions().size(); i++) {
                    if (gvMeetings.getCheckedItemPositions().valueAt(i)) {
                        MeetingRoomDetail item = mDetailAdapter.getDataList()
                                .get(gvMeetings.getCheckedItemPositions().keyAt(i));
                        removeBuilder.append(item.id);
                        removeBuilder.append(",");
                        removeCount = i;
                    }
                }
                if (removeCount == -1) {
                    ToastUtils.showShort("请选择会议室！");
                    return;
                }
                requestControlMeeting("remove", removeBuilder.toString());
                break;
            // Dials the typed number from this device's own SIP stack rather than through the
            // meeting-room endpoint.
            case R.id.btn_local_call_out:
                if (FastClickUtils.isFastClick()) return;
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                Core core = ZHPhoneManager.getCore();
                // A call is placed only when the core exists and no call is in progress.
                // Otherwise, or when there is no call manager, the click does nothing and shows no
                // message.
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        // The typed number is passed as both arguments.
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
        }
    }

    /**
     * 会议执行操作
     *
     * @param method mute：关闭麦克风，Unmute：打开麦克风，remove：移除坐席
     * @param ids    all或者id
     */
    private void requestControlMeeting(String method, String ids) {
        // Posts the method, the id list or "all", and the current conference number. A response
        // code of 200 shows success; any other code shows the server's message, or a generic
        // failure when that message is empty.
        Log.d(TAG, "requestControlMeeting: method=" + method + ", ids=" + ids);
        // Checked before the request is built, so a fragment with no chosen room sends nothing.
        if (TextUtils.isEmpty(mMeetingRoomNum)) {
            ToastUtils.showShort("会议室号码为空！");
            return;
        }
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MEETING_ROOM)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", method)
                .addParam("ids", ids)
                .addParam("conference", mMeetingRoomNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestControlMeeting onResponse: " + response);
                        // A response that does not parse as JsonResult shows a data error toast
                        // instead of a result.
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code == 200) {
                            ToastUtils.showShort("执行成功！");
                        } else {
                            ToastUtils.showShort(!TextUtils.isEmpty(jsonResult.msg) ?
                                    jsonResult.msg : "执行失败！");
                        }
                    }
                });
    }

    /**
     * 开始或者关闭会议
     *
     * @param method establish为开始会议，close为关闭会议
     */
    private void requestStartOrCloseMeeting(String method) {
        // The number is required for both methods, although "establish" sends only the room id.
        // "close" sends the conference number instead.
        if (TextUtils.isEmpty(mMeetingRoomNum)) {
            ToastUtils.showShort("会议室号码为空！");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("method", method);
        // For example, establish on room id 7 posts method=establish and id=7, while close posts
        // method=close and conference=<room number>.
        if (method.equals("establish")) {
            map.put("id", String.valueOf(mMeetingRoomId));
        } else {
            map.put("conference", mMeetingRoomNum);
        }
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MEETING_ROOM)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestStartOrCloseMeeting onResponse: " + response);
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code == 200) {
                            ToastUtils.showShort("执行成功！");
                        } else {
                            ToastUtils.showShort(!TextUtils.isEmpty(jsonResult.msg) ?
                                    jsonResult.msg : "执行失败！");
                        }
                    }
                });

    }

    private void showInvitePop(String sipNum) {
        // Removes the trailing comma. For "801,803," lastIndexOf gives 7, and the result is
        // "801,803". The input must therefore be empty or contain a comma, which the invite branch
        // ensures by appending one after every number.
        String showSipNum = "";
        if (!TextUtils.isEmpty(sipNum)) {
            showSipNum = sipNum.substring(0, sipNum.lastIndexOf(","));
        }
        // A final copy is needed so that the anonymous click listener can capture it.
        final String choseNumbers = showSipNum;
        View pView = LayoutInflater.from(getContext())
                .inflate(R.layout.pop_meeting_invite, null);
        pView.findViewById(R.id.iv_close).setOnClickListener(v -> dismissPop());
        TextView tvSelectedSipNum = pView.findViewById(R.id.tv_selected_sip_num);

        etInviteNumber = pView.findViewById(R.id.et_invite_number);
        // The new popup's field starts empty, and so does the number typed into it.
        mInviteNumber = null;
        Button btnInvite = pView.findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request, which also restores the window's
                // brightness through the dismiss listener.
                dismissPop();
                // Adds the typed number after the selected ones. For example, "801,803" and "900"
                // give "801,803,900", and with nothing typed only "801,803" is sent.
                String number = TextUtils.isEmpty(mInviteNumber) ? choseNumbers :
                        choseNumbers + "," + mInviteNumber;
                requestInvite2Meeting(number);
            }
        });
        tvSelectedSipNum.setText("已选择号码: " + showSipNum);
        etInviteNumber.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mInviteNumber = s.toString().trim();
            }
        });

        // The popup size comes from dimension resources, converted to pixels.
        int inviteWidth = activity.getResources().getDimensionPixelSize(R.dimen.px630);
        int inviteHeight = activity.getResources().getDimensionPixelSize(R.dimen.px300);

        mInvitePop = new PopupWindow(pView, inviteWidth, inviteHeight);
        // A background drawable is set so that touches outside the popup can dismiss it, together
        // with the outside-touchable flag below.
        mInvitePop.setBackgroundDrawable(new ColorDrawable(ContextCompat
                .getColor(activity, R.color.colorTransparent)));
        // Focusable lets the popup's EditText receive keyboard input.
        mInvitePop.setFocusable(true);
        mInvitePop.setOutsideTouchable(true);
        mInvitePop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dims the activity to half alpha while the popup is shown. The dismiss listener sets it
        // back to 1 however the popup closes.
        DisplayUtils.setBackgroundAlpha(activity, 0.5f);
        mInvitePop.setOnDismissListener(() -> DisplayUtils.setBackgroundAlpha(activity, 1f));
    }

    /**
     * 邀请坐席
     *
     * @param numbers 号码,多个以逗号隔开
     */
    private void requestInvite2Meeting(String numbers) {
        // Posts method=insert with the comma-separated numbers as "extension" and the current
        // conference number. A response code of 200 shows an invite-success toast.
        Log.d(TAG, "requestInvite2Meeting: 被邀请号码：" + numbers +
                ", 会议室号码：" + mMeetingRoomNum);
        // Guards against an empty list even though the popup always passes the selected numbers.
        if (TextUtils.isEmpty(numbers)) {
            ToastUtils.showShort("邀请号码为空！");
            return;
        }
        if (TextUtils.isEmpty(mMeetingRoomNum)) {
            ToastUtils.showShort("会议号码为空！");
            return;
        }
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_MEETING_ROOM)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "insert")
                .addParam("extension", numbers)
                .addParam("conference", mMeetingRoomNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestInvite2Meeting onResponse: " + response);
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code == 200) {
                            ToastUtils.showShort("邀请成功！");
                        } else {
                            ToastUtils.showShort(!TextUtils.isEmpty(jsonResult.msg) ?
                                    jsonResult.msg : "邀请失败！");
                        }
                    }
                });
    }

    /**
     * Safe to call when no popup has been created or when it is already hidden. It only dismisses
     * a popup that is showing.
     */
    private void dismissPop() {
        if (mInvitePop != null && mInvitePop.isShowing()) {
            mInvitePop.dismiss();
        }
    }
}
