/*
 * Lists the server's groups and, for the selected group, a grid of its extensions, and starts
 * talkback, hang-up and local calls for that group. requestGroup runs once the activity exists,
 * selects the first group and chains into requestGroupExtension. Clicking a group, clearing the
 * search box or pressing search reruns requestGroupExtension with the stored group id. The
 * selection fields mGroupId, mGroupNumStr and mExtensionNumbers are shared by the click handlers:
 * talkback calls the group number from the chosen seat, and hang-up checks the broadcast
 * call-status list before asking the server to hang up. A broadcast receiver keeps the latest
 * call-status list between onActivityCreated and onDestroyView.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.CallStatus;
import com.ixravan.command.bean.Group;
import com.ixravan.command.bean.GroupExtension;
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
 * 编组选访
 */
public class GroupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "GroupFragment";
    private GridView gvExtension;
    private ListView lvGroup;
    private EditText etSearch;
    private EditText etInputCallNum;
    private TextView tvCurrentGroupName;
    private Button btnCallOut;
    private Button btnSearch;
    private ImageView ivCallOut;
    private ImageView ivHangup;
    private Activity activity;
    private QuickAdapter<Group.ListBean> mGroupAdapter;
    private QuickAdapter<GroupExtension> mExtensionAdapter;
    /**
     * Replaced wholesale by each call-status broadcast and null until the first one arrives; only
     * the hang-up branch reads it.
     */
    private ArrayList<CallStatus> mCallStatusList;
    /**
     * Trimmed text of the dial field, kept current by a text watcher; null until the user types.
     */
    private String mCallNum;
    /**
     * Id of the selected group; 0 means none has been selected yet, which the search watcher
     * checks before reloading.
     */
    private int mGroupId;
    private String mSearchText;
    private String mCallingNumber;//调度发起通话时使用的坐席号码
    /**
     * Read once in onCreate; stands in for the "本地坐席" seat in talkback and must be non-empty for a
     * local call-out.
     */
    private String mLocalNum;
    /**
     * Selected group's num; used as the talkback destination and as the number sent in the hang-up
     * request.
     */
    private String mGroupNumStr;
    /**
     * Selected group's ip_ext string; hang-up looks for each call's cid_num inside it by
     * substring, so a cid_num of "802" matches an ip_ext of "801,802".
     */
    private String mExtensionNumbers;

    /**
     * Only ACTION_CALL_STATUS is handled; the list from the extra replaces the previous one, and
     * becomes null if the extra is missing.
     */
    private BroadcastReceiver mCallStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (ConstantValue.ACTION_CALL_STATUS.equals(action)) {
                mCallStatusList = intent.getParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取本地号码即sip号码
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        initView(view);
        return view;
    }

    /**
     * Only looks the views up; listeners and adapters are attached later in onActivityCreated,
     * which runs after onCreateView, so these fields are set by then.
     */
    private void initView(View view) {
        lvGroup = view.findViewById(R.id.lv_group);
        gvExtension = view.findViewById(R.id.gv_ip_extension);
        tvCurrentGroupName = view.findViewById(R.id.tv_contacts_current_area);
        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);
        etSearch = view.findViewById(R.id.et_input_contacts);
        btnSearch = view.findViewById(R.id.btn_search_contact);
        ivCallOut = view.findViewById(R.id.iv_group_call_out);
        ivHangup = view.findViewById(R.id.iv_group_hang_up);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept so the adapters have a context and so onDestroyView can unregister the receiver
        // registered on the next line.
        activity = getActivity();
        activity.registerReceiver(mCallStatusReceiver, new IntentFilter(ConstantValue.ACTION_CALL_STATUS));

        ivCallOut.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mCallNum = s.toString().trim();
            }
        });

        // Typing only stores the text; emptying the box reloads the unfiltered extensions for the
        // current group, while a non-empty search waits for the search button.
        etSearch.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mSearchText = s.toString().trim();
                if (TextUtils.isEmpty(mSearchText) && mGroupId != 0) {
                    requestGroupExtension(mGroupId);
                }
            }
        });
        // Each group row shows its name and number.
        mGroupAdapter = new QuickAdapter<Group.ListBean>(activity, R.layout.item_list_group) {
            @Override
            protected void convert(BaseAdapterHelper helper, Group.ListBean item) {
                helper.setText(R.id.tv_group_name, item.name);
                helper.setText(R.id.tv_group_num, item.num);
            }
        };
        lvGroup.setAdapter(mGroupAdapter);
        // Mirrors the first-row selection in requestGroup: updates the three selection fields and
        // the header, then reloads extensions, still filtered by any search text already typed.
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group.ListBean listBean = mGroupAdapter.getDataList().get(position);
                mGroupId = listBean.id;
                mGroupNumStr = listBean.num;
                mExtensionNumbers = listBean.ip_ext;
                tvCurrentGroupName.setText(listBean.name);
                requestGroupExtension(mGroupId);
            }
        });

        // Each grid cell shows an extension's SIP number and name.
        mExtensionAdapter = new QuickAdapter<GroupExtension>(activity, R.layout.item_grid_contacts) {
            @Override
            protected void convert(BaseAdapterHelper helper, GroupExtension item) {
                helper.setText(R.id.tv_sip_number, item.num);
                helper.setText(R.id.tv_contacts_name, item.name);
            }
        };
        gvExtension.setAdapter(mExtensionAdapter);

        // Starts the chain that fills both the group list and the extension grid.
        requestGroup();

    }

    /**
     * Posts method=list with the stored token as a header; JsonResultCallback hands parseJsonData
     * the payload as a plain Object.
     */
    private void requestGroup() {

        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_GROUP)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "list")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object t) {
                        // The Object is serialized back to JSON and parsed again so that Gson can
                        // build a typed Group from it.
                        String response = GsonUtil.toJson(t);
                        Log.d(TAG, "requestGroup: " + response);
                        Group group = GsonUtil.fromJson(response, Group.class);
                        if (group == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        List<Group.ListBean> list = group.list;

                        if (list == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        // An empty list clears the rows but leaves the selection fields as they
                        // were, so with no earlier selection mGroupId stays 0 and
                        // mExtensionNumbers null.
                        mGroupAdapter.set(list);
                        if (list.size() > 0) {
                            // Checks row 0 so the list shows the same group that the fields and
                            // header now describe.
                            lvGroup.setItemChecked(0, true);
                            Group.ListBean listBean = list.get(0);
                            mGroupId = listBean.id;
                            mGroupNumStr = listBean.num;
                            mExtensionNumbers = listBean.ip_ext;
                            tvCurrentGroupName.setText(listBean.name);
                            requestGroupExtension(listBean.id);
                        }
                    }
                });
    }

    /**
     * Sends method=extension with the group id, and a search parameter only when search text is
     * present; a parsed response replaces every cell in the grid.
     */
    private void requestGroupExtension(int groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "extension");
        params.put("id", String.valueOf(groupId));
        if (!TextUtils.isEmpty(mSearchText)) {
            params.put("search", mSearchText);
        }
        Log.d(TAG, "requestGroupExtension: params-->" + params.toString());
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_GROUP)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(params)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object t) {
                        String response = GsonUtil.toJson(t);
                        LogUtils.iTag(TAG, "requestGroupExtension: " + response);
                        // An empty response returns before parsing and leaves the grid showing its
                        // previous contents.
                        if (GsonUtil.isEmpty(response)) return;
                        // A TypeToken is needed because a plain class literal cannot carry the
                        // List's element type to Gson.
                        List<GroupExtension> list = GsonUtil.fromJson(response, new TypeToken<List<GroupExtension>>() {
                        });
                        if (list == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        mExtensionAdapter.set(list);
                    }
                });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_call_out://调度
                // Each branch returns early when isFastClick reports true, so repeated taps do not
                // send duplicate requests or calls.
                if (FastClickUtils.isFastClick()) return;
                // The host must be MainActivity, because the seat list that picks the calling
                // number lives there.
                MainActivity mainActivity = (MainActivity) getActivity();
                ListView lvTelSeats = mainActivity.getLvTelSeats();

                // INVALID_POSITION is the ListView value for "nothing checked", so a seat must be
                // chosen before a talkback is started.
                if (lvTelSeats != null && lvTelSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }

                //noinspection unchecked
                List<String> telSeatsList = ((QuickAdapter<String>) lvTelSeats.getAdapter()).getDataList();
                if (telSeatsList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                    return;
                }
                String curSeatName = telSeatsList.get(lvTelSeats.getCheckedItemPosition());
                // Choosing the "本地坐席" entry sends this device's SIP number as the caller; any
                // other entry is sent as the number itself, e.g. choosing "8002" sends call=8002.
                mCallingNumber = curSeatName.equals("本地坐席") ? mLocalNum : curSeatName;
                //调度
                requestTalkBack();
                break;
            case R.id.iv_group_hang_up://挂断
                if (FastClickUtils.isFastClick()) return;
                // The first status whose cid_num is found in the group's extension string supplies
                // the uuid, and the loop stops there.
                String keyNumber = mExtensionNumbers;
                Log.d(TAG, "点击了挂断: keyNumber=" + keyNumber);
                String uuidStr = "";
                // With no group chosen (an empty group list) there is no group call to find.
                if (keyNumber != null && mCallStatusList != null && mCallStatusList.size() > 0) {
                    for (int i = 0; i < mCallStatusList.size(); i++) {
                        CallStatus callStatus = mCallStatusList.get(i);
                        if (keyNumber.contains(callStatus.cid_num)) {
                            uuidStr = callStatus.uuid;
                            break;
                        }
                    }
                }
                // The uuid only confirms that a matching call exists; the request below names the
                // group number, not the uuid.
                if (TextUtils.isEmpty(uuidStr)) {
                    ToastUtils.showShort("当前没有通话！");
                    return;
                }
                requestHangupCall(mGroupNumStr);
                break;
            case R.id.btn_local_call_out://本地呼出
                if (FastClickUtils.isFastClick()) return;
                // Both the typed number and a registered local SIP number are required before
                // dialling.
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                Core core = ZHPhoneManager.getCore();
                // Dials only when the SIP core exists and has no current call; otherwise the tap
                // does nothing and shows no message.
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        // The typed number is passed as both arguments.
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
            case R.id.btn_search_contact://搜索
                if (FastClickUtils.isFastClick()) return;
                // An empty box does nothing here, because the text watcher already reloaded the
                // unfiltered list when the box was cleared.
                if (!TextUtils.isEmpty(mSearchText)) {
                    requestGroupExtension(mGroupId);
                }
                break;
        }
    }

    /**
     * Posts method=hangup with the given number to the home endpoint and reports the outcome with
     * a toast.
     */
    private void requestHangupCall(String numStr) {
        Log.d(TAG, "requestHangupCall: numStr=" + numStr);
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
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
                        if (jsonResult.code == 200) {
                            // On code 200 the stored call-status uuid is reset to an empty string;
                            // other codes leave it and show the server's msg, or a generic failure
                            // text when msg is empty.
                            SPUtils.getInstance().put(ConstantValue.CALL_STATUS_UUID, "");
                            ToastUtils.showShort("执行成功！");
                        } else {
                            ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg);
                        }
                    }
                });
    }

    /**
     * Asks the server to connect mCallingNumber to the group number with auto_answer=1; the reply
     * is only reported as a toast and changes no state here.
     */
    private void requestTalkBack() {
        Log.d(TAG, "requestTalkBack: 呼叫，主机号码=" + mCallingNumber + ", 被叫号码=" + mGroupNumStr);
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "talkback")
                .addParam("call", mCallingNumber)
                .addParam("destination", mGroupNumStr)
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
                        if (jsonResult.code == 200) {
                            ToastUtils.showShort("执行成功！");
                        } else {
                            ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg);
                        }

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onActivityCreated; the activity field saved there is reused
        // because the receiver was registered on that object.
        activity.unregisterReceiver(mCallStatusReceiver);
    }
}
