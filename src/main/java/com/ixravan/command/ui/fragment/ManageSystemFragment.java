/*
 * Lets the user edit and save the SIP server and extension settings, dial a number from the local
 * seat, switch hands-free answering of incoming calls, ask for an app update and log out. Text
 * watchers copy each edit box into a matching field as the text changes, and the click handlers
 * read those fields rather than the views. Saved values live in SPUtils preferences.
 * onActivityCreated fills the boxes from them and registers a receiver for the
 * SIP-registration-success broadcast, and onDestroyView unregisters it. Saving the settings stores
 * them and asks MainActivity to start its phone service, while logout goes through an HTTP call
 * before returning to the login screen.
 */
package com.ixravan.command.ui.fragment;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.service.ZhphoneService;
import com.ixravan.command.ui.activity.LoginActivity;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.LogUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.view.SimpleDialog;
import com.ixravan.command.view.YiBaseDialog;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * 系统操作页面
 */
public class ManageSystemFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ManageSystemFragment";
    private MainActivity activity;
    private TextView tvIndicator;
    private ListView leftLv;
    private Button exitBtn, confirmBtn, btnCallOut;
    /**
     * Adapter for the left-hand operation list; position 2 holds the hands-free label, which the
     * item click rewrites in place.
     */
    private QuickAdapter<String> mOperationAdapter;
    private EditText etServerIp, etServerPwd, etSipNum, etSipPwd, etInputCallNum;
    /**
     * The first five are trimmed copies of the edit boxes, kept by the text watchers. mLocalNum is
     * instead the extension last saved, so a number that has only been typed does not let the user
     * call out until it is saved.
     */
    private String mSipServer, mServerPwd, mSipNum, mSipPwd, mCallNum, mLocalNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read at creation; saving a new extension in register2SipServer sets it again, so the
        // call-out check sees the number stored last.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_system, container, false);

        initView(view);

        return view;
    }

    /**
     * Runs inside onCreateView, before onActivityCreated fills the boxes, so the setText calls
     * made there already pass through these watchers.
     */
    private void initView(View view) {
        tvIndicator = view.findViewById(R.id.tv_top_indicator);

        leftLv = view.findViewById(R.id.lv_system_manage);

        exitBtn = view.findViewById(R.id.btn_exit_login);
        confirmBtn = view.findViewById(R.id.btn_confirm_change);

        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);

        etServerIp = view.findViewById(R.id.et_server_ip);
        etServerPwd = view.findViewById(R.id.et_server_pwd);
        etSipNum = view.findViewById(R.id.et_sip_number);
        etSipPwd = view.findViewById(R.id.et_sip_pwd);

        confirmBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);

        // Each watcher trims the text, so a box holding only spaces leaves an empty field, and
        // that field then fails the TextUtils.isEmpty checks.
        etServerIp.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mSipServer = s.toString().trim();
            }
        });
        etServerPwd.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mServerPwd = s.toString().trim();
            }
        });
        etSipNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mSipNum = s.toString().trim();
            }
        });
        etSipPwd.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mSipPwd = s.toString().trim();
            }
        });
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

        // The cast assumes the host is MainActivity; later clicks, the logout callback and
        // onDestroyView all use this kept reference.
        activity = (MainActivity) getActivity();

        activity.registerReceiver(mReceiver, new IntentFilter(ConstantValue.ACTION_SIP_REGISTER_SUCCESS));

        SPUtils spUtils = SPUtils.getInstance();

        // The inline assignment and the watcher both set mSipServer, and the watcher leaves the
        // trimmed text. The password box has no assignment here, so mSipPwd is set only through
        // its watcher.
        etServerIp.setText(mSipServer = spUtils.getString(ConstantValue.SIP_SERVER));
        etServerPwd.setText(mServerPwd = spUtils.getString(ConstantValue.SERVER_PWD));
        mSipNum = spUtils.getString(ConstantValue.SIP_NUM);
        tvIndicator.setText("当前位置：本地坐席(" + mSipNum + ")");
        etSipNum.setText(mSipNum);
        etSipPwd.setText(spUtils.getString(ConstantValue.SIP_PWD));

        // Hands-free answering counts as on when the key has never been saved.
        boolean freePick = spUtils.getBoolean(ConstantValue.FLAG_FREE_PICK, true);

        // The items are added at fixed indexes because the click handler below tells them apart
        // only by positions 0, 1 and 2.
        List<String> items = new ArrayList<>();
        items.add(0, "本地坐席");
        items.add(1, "检查更新");
        items.add(2, freePick ? "来电免摘(开)" : "来电免摘(关)");
        mOperationAdapter = new QuickAdapter<String>(activity, R.layout.item_list_manage_system, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_operation, item);
            }
        };
        leftLv.setAdapter(mOperationAdapter);

        //条目点击
        leftLv.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 rereads the saved extension, so it shows what was last saved even if the
            // box has been edited since.
            if (position == 0) {
                String sipNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
                tvIndicator.setText("当前位置：本地坐席(" + sipNum + ")");
            }

            if (position == 1) {
                if (FastClickUtils.isFastClick()) return;

                ((MainActivity) getActivity()).checkAppUpdate();
            }

            // The toggle reads the saved flag, not the label, then inverts it, stores it and swaps
            // the label. For example, a missing key reads as true and becomes false, and the item
            // then shows 来电免摘(关).
            if (position == 2) {
                if (FastClickUtils.isFastClick()) return;

                SPUtils sputils = SPUtils.getInstance();
                boolean freePickOn = sputils.getBoolean(ConstantValue.FLAG_FREE_PICK, true);
                freePickOn = !freePickOn;
                ToastUtils.showShort(freePickOn ? "已开启免摘！" : "已关闭免摘！");
                sputils.put(ConstantValue.FLAG_FREE_PICK, freePickOn);
                LogUtils.iTag(TAG, "onItemClick: freePick=" + freePickOn);

                mOperationAdapter.getDataList().set(2, freePickOn ? "来电免摘(开)" : "来电免摘(关)");
                mOperationAdapter.notifyDataSetChanged();
            }

        });
        // Marks the local-seat item as checked without firing the click listener, which matches
        // the label set above.
        leftLv.setItemChecked(0, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_change:
                if (FastClickUtils.isFastClick()) return;

                register2SipServer();
                break;

            case R.id.btn_exit_login:
                onExitLogin();
                break;

            // A call is placed only when a number was entered, an extension has been saved, the
            // SIP core exists and no call is in progress. With no core, or with a call already
            // active, the click does nothing and shows no message.
            case R.id.btn_local_call_out:
                if (FastClickUtils.isFastClick()) return;

                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                } else {
                    if (TextUtils.isEmpty(mLocalNum)) {
                        ToastUtils.showShort("未注册本地坐席！");
                    } else {
                        Core core = ZHPhoneManager.getCore();
                        if (core != null) {
                            if (core.getCurrentCall() == null) {
                                CallManager callManager = ZHPhoneManager.getCallManager();
                                if (callManager != null) {
                                    // The entered number is passed as both arguments to
                                    // newOutgoingCall.
                                    callManager.newOutgoingCall(mCallNum, mCallNum);
                                }
                            }
                        }
                    }
                }
                break;

            // Places the same call as call-out, but checks only the entered number and the
            // ZHPhoneManager instance, not the saved extension or a current call.
            case R.id.btn_call_back:
                if (FastClickUtils.isFastClick()) return;

                if (!TextUtils.isEmpty(mCallNum)) {
                    if (ZHPhoneManager.getInstance() != null) {
                        CallManager callManager = ZHPhoneManager.getCallManager();
                        if (callManager != null) {
                            callManager.newOutgoingCall(mCallNum, mCallNum);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Logout needs a tap on the right-hand button to confirm. Either button dismisses the dialog
     * first.
     */
    private void onExitLogin() {
        SimpleDialog.builder(activity, "确定要退出登录吗？", "取消", "确定", (dialog, btnType) -> {
            dialog.dismiss();
            if (btnType == YiBaseDialog.BtnType.RIGHT) {
                requestLogout();
            }
        }).show();
    }

    /**
     * Sends the saved token as a header to the logout endpoint. Local state is cleared only when
     * the server answers with code 200, so a network error or any other code leaves the user
     * logged in and shows a toast.
     */
    private void requestLogout() {
        String tokenStr = SPUtils.getInstance().getString(ConstantValue.TOKEN);
        Log.d(TAG, "requestLogout");
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LOGOUT)
                .addHeader(ConstantValue.TOKEN, tokenStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                Log.d(TAG, "退出登录请求异常: " + e.toString());
                ToastUtils.showShort("请求退出登录异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JsonResult jResult = GsonUtil.fromJson(response, JsonResult.class);
                if (jResult == null) {
                    ToastUtils.showShort("数据异常！");
                } else {
                    if (jResult.code != 200) {
                        // Shows the server message when there is one, otherwise the numeric code.
                        ToastUtils.showShort(!TextUtils.isEmpty(jResult.msg) ? "退出登录异常: " + jResult.msg : "退出登录异常：code=" + jResult.code);
                    } else {
                        // The phone service is stopped only if it reports ready, and a failure
                        // while stopping it is logged without halting the logout.
                        if (ZhphoneService.isReady()) {
                            try {
                                Intent intent = new Intent(activity, ZhphoneService.class);
                                activity.stopService(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "退出登录前，停止电话服务发生异常：" + e.toString());
                            }
                        }

                        SPUtils spUtils = SPUtils.getInstance();
                        spUtils.put(ConstantValue.TOKEN, "");
                        spUtils.put(ConstantValue.LOGIN_STATUS, false);

                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Checks the four fields in order and stops at the first empty one with its own toast, so
     * nothing is saved unless all four are filled. On success it saves all four, makes the new
     * extension the one that call-out checks, and has MainActivity start the phone service. The
     * position label is refreshed when the registration-success broadcast arrives.
     */
    private void register2SipServer() {
        if (TextUtils.isEmpty(mSipServer)) {
            ToastUtils.showShort("请输入服务器地址");
            return;
        }
        if (TextUtils.isEmpty(mServerPwd)) {
            ToastUtils.showShort("请输入服务器密码");
            return;
        }
        if (TextUtils.isEmpty(mSipNum)) {
            ToastUtils.showShort("请输入分机号码");
            return;
        }
        if (TextUtils.isEmpty(mSipPwd)) {
            ToastUtils.showShort("请输入分机密码");
            return;
        }

        SPUtils spUtils = SPUtils.getInstance();
        spUtils.put(ConstantValue.SIP_SERVER, mSipServer);
        spUtils.put(ConstantValue.SERVER_PWD, mServerPwd);
        spUtils.put(ConstantValue.SIP_NUM, mSipNum);
        spUtils.put(ConstantValue.SIP_PWD, mSipPwd);
        mLocalNum = mSipNum;

        activity.startZhphoneServiceAndThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with registerReceiver in onActivityCreated, so each view lifetime registers
        // the receiver once.
        activity.unregisterReceiver(mReceiver);
    }

    /**
     * Updates the position label when SIP registration succeeds. It uses mSipNum, which tracks the
     * extension box's current text, and skips the update while the label field is null.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConstantValue.ACTION_SIP_REGISTER_SUCCESS.equals(intent.getAction())) {
                if (tvIndicator != null) {
                    tvIndicator.setText("当前位置：本地坐席(" + mSipNum + ")");
                }
            }
        }
    };

}
