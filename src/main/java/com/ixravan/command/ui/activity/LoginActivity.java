/*
 * Login screen that fills the fields with stored values, keeps their trimmed text in fields
 * through text watchers, and posts the login on a button click. The response is parsed into a
 * LoginBean. On success the token, login flag, account and logos are stored and the stored
 * password is removed. Cached video entries are cleared when the server address changes, and seat
 * numbers are joined with '#'. Then MainActivity opens with the seats attached and this screen
 * finishes. URLConfig.BASE_URL is a shared static and is set from the entered address before each
 * request.
 */
package com.ixravan.command.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.ixravan.command.R;
import com.ixravan.command.bean.LoginBean;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.utils.DialogHelper;
import com.ixravan.command.utils.EncryptUtils;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.NetworkUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.SizeUtils;
import com.ixravan.command.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    @BindView(R.id.iv_login_logo)
    ImageView ivLogo;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_server_ip)
    EditText etServerIp;
    @BindView(R.id.btn_login)
    Button btnLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Written only by the text watchers, so they stay null until the matching field has had text;
     * requestLogin checks them with TextUtils.isEmpty, which accepts null.
     */
    private String mAccount;
    private String mPwd;
    private String mServerIp;


    @Override
    public void init() {
        // Must run before the setText calls below so the restored values also reach mAccount, mPwd
        // and mServerIp through the watchers.
        initEvents();

        SPUtils spUtils = SPUtils.getInstance();
        String tokenStr = spUtils.getString(ConstantValue.TOKEN);
        // Logs only whether a token exists, not its value.
        Log.d(TAG, "init: token " + (TextUtils.isEmpty(tokenStr) ? "empty" : "present"));
        String lastAccount = spUtils.getString(ConstantValue.ACCOUNT);
        if (!TextUtils.isEmpty(lastAccount)) {
            etAccount.setText(lastAccount);
            // Puts the cursor after the restored account text.
            etAccount.setSelection(lastAccount.length());
        }
        // A successful login removes the PWD key, so this restores a password only while that key
        // is still stored.
        etPwd.setText(spUtils.getString(ConstantValue.PWD));
        etServerIp.setText(spUtils.getString(ConstantValue.SERVER_IP));

    }


    /**
     * 初始化控件点击事件
     */
    private void initEvents() {
        etAccount.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mAccount = s.toString().trim();
            }
        });
        etPwd.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mPwd = s.toString().trim();
            }
        });
        etServerIp.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mServerIp = s.toString().trim();
            }
        });
        btnLogin.setOnClickListener(v -> {
            // Repeated taps within the FastClickUtils window are ignored before any other check
            // runs.
            if (FastClickUtils.isFastClick()) return;

            // Without a connection the request is not sent and nothing is validated.
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("请检查网络连接！");
                return;
            }

            requestLogin();
        });
    }

    /**
     * 请求服务器登录
     */
    private void requestLogin() {
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort("请输入账号！");
            return;
        }
        if (TextUtils.isEmpty(mPwd)) {
            ToastUtils.showShort("请输入密码！");
            return;
        }
        if (TextUtils.isEmpty(mServerIp)) {
            ToastUtils.showShort("请输入服务器IP！");
            return;
        }

        // 登录参数处理
        if (mServerIp.startsWith("http://")) {
            mServerIp = mServerIp.substring("http://".length());
        }
        if (mServerIp.contains(" ")) {
            mServerIp = mServerIp.replaceAll(" ", "");
        }
        // 只填了 "http://" 时去掉前缀后没有地址
        if (TextUtils.isEmpty(mServerIp)) {
            ToastUtils.showShort("请输入服务器IP！");
            return;
        }

        ProgressDialog waitDialog = DialogHelper.getWaitDialog(mContext, "登录中...");
        final Window window = waitDialog.getWindow();
        waitDialog.show();

        if (window != null) {
            // The 220 dp width is applied only when the dialog has a window.
            window.setLayout(SizeUtils.dp2px(220), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set before building the URL because the request path is appended to it; the same value
        // is assigned again after a successful response.
        URLConfig.BASE_URL = "http://" + mServerIp;
        String url = URLConfig.BASE_URL + URLConfig.URL_LOGIN;
        OkHttpUtils
                .post()
                .url(url)
                .addParam("username", mAccount)
                .addParam("password", EncryptUtils.encryptMD5ToString(mPwd).toLowerCase())
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    protected void onRequestComplete() {
                        // Dismisses the wait dialog when the request completes.
                        waitDialog.dismiss();
                    }

                    @Override
                    public void parseJsonData(Object jsonData) {
                        Log.d(TAG, "requestLogin: response received");
                        // The response object is written back to JSON and read as a LoginBean; if
                        // that yields null the user gets a toast and stays on this screen.
                        String jsonStr = GsonUtil.toJson(jsonData);
                        LoginBean loginBean = GsonUtil.fromJson(jsonStr, LoginBean.class);
                        if (loginBean == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }

                        // 登录成功
                        URLConfig.BASE_URL = "http://" + mServerIp;
                        Log.d(TAG, "parseJsonData: Base Url is " + URLConfig.BASE_URL);
                        SPUtils spUtils = SPUtils.getInstance();
                        spUtils.put(ConstantValue.TOKEN, loginBean.token);
                        // With this flag true, LaunchActivity opens MainActivity directly on the
                        // next start.
                        spUtils.put(ConstantValue.LOGIN_STATUS, true);
                        spUtils.put(ConstantValue.ACCOUNT, loginBean.username);
                        // 密码不落盘，并清除以前保存的明文密码
                        spUtils.remove(ConstantValue.PWD);
                        // The unattended flag is set only when ilom is non-empty; a value stored
                        // earlier is left as it is when ilom is empty.
                        if (!TextUtils.isEmpty(loginBean.ilom)) {
                            spUtils.put(ConstantValue.UNATTENDED_OPERATION_FLAG, true);
                            spUtils.put(ConstantValue.UNATTENDED_OPERATION_NUM, loginBean.ilom);
                        }
                        spUtils.put(ConstantValue.MAIN_LOGO_LEFT, loginBean.left_logo);
                        spUtils.put(ConstantValue.MAIN_LOGO_RIGHT, loginBean.right_logo);
                        //服务器地址变更
                        String oldServerIP = spUtils.getString(ConstantValue.SERVER_IP);
                        if (!mServerIp.equals(oldServerIP)) {
                            spUtils.put(ConstantValue.SERVER_IP, mServerIp);
                            if (!TextUtils.isEmpty(oldServerIP)) {
                                Log.i(TAG, "服务器地址变更，删除上一次缓存的视频播放地址。");
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW1);
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW2);
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW3);
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW4);
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW5);
                                spUtils.remove(ConstantValue.URL_VIDEO_VIEW6);

                                Log.i(TAG, "服务器地址变更，删除上一次缓存的监控的deviceId-channelId");
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW1);
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW2);
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW3);
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW4);
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW5);
                                spUtils.remove(ConstantValue.TAG_VIDEO_VIEW6);
                            }
                        }


                        Intent intent = new Intent(mContext, MainActivity.class);
                        // When seats is null the intent carries no seat extra and the stored
                        // CALL_SEATS value is not changed.
                        if (loginBean.seats != null) {
                            // Copied into an ArrayList because putParcelableArrayListExtra
                            // requires that type.
                            ArrayList<LoginBean.SeatsBean> callSeats = new ArrayList<>(loginBean.seats);
                            intent.putParcelableArrayListExtra(ConstantValue.CALL_SEATS, callSeats);

                            // 拼接串-#号分割
                            if (loginBean.seats.size() > 0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < loginBean.seats.size(); i++) {
                                    LoginBean.SeatsBean seatsBean = loginBean.seats.get(i);
                                    // Adds '#' after every number but the last, e.g. numbers 801,
                                    // 802 and 803 give "801#802#803"; an empty list stores "".
                                    if (i == loginBean.seats.size() - 1) {
                                        stringBuilder.append(seatsBean.num);
                                    } else {
                                        stringBuilder.append(seatsBean.num);
                                        stringBuilder.append("#");
                                    }
                                }
                                spUtils.put(ConstantValue.CALL_SEATS, stringBuilder.toString());
                            } else {
                                spUtils.put(ConstantValue.CALL_SEATS, "");
                            }

                        }
                        startActivity(intent);
                        // Finishing keeps Back in MainActivity from returning to the login screen.
                        finish();
                    }
                });
    }


}
