/*
 * Turns unattended mode on or off through one HTTP request that sends a target number and the list
 * of the main screen's phone seats. The fragment keeps two panels, a setup form and an
 * active-state view, and shows one of them according to a flag that is read from preferences at
 * creation and updated after each successful request. Both buttons build a comma-separated seat
 * string from the list held by MainActivity's seat adapter. The response handler then stores the
 * new state, swaps the panels and broadcasts the status.
 */
package com.ixravan.command.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 无人值守页面
 */
public class UnattendedOperationFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UnattendedOperation";
    /**
     * Reused buffer for the seat string; each click empties it first, so seats from an earlier
     * click never carry over.
     */
    private StringBuilder mBuilder = new StringBuilder();
    private MainActivity activity;
    private EditText etNumber;
    private Button btnStart, btnCancel;
    private LinearLayout unattendedOperationSet, underUnattendedOperation;
    private TextView operationTip;
    /**
     * mNumber is the target number. mLocalNum is the saved extension, which stands in for the
     * local-seat label when the seat string is built.
     */
    private String mNumber, mLocalNum;
    /**
     * Read from preferences in onCreate and set on each successful start or cancel; it decides
     * which of the two panels a new view shows first.
     */
    private boolean mUnattendedOperationFlag;
    /**
     * Seat labels taken from MainActivity's seat list adapter. The field stays null when that list
     * view is missing, and the seat string is then sent empty.
     */
    private List<String> mTelSeatList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SPUtils spUtil = SPUtils.getInstance();
        mUnattendedOperationFlag = spUtil.getBoolean(ConstantValue.UNATTENDED_OPERATION_FLAG, false);
        mLocalNum = spUtil.getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unattended_operation, container, false);

        initView(view);

        return view;
    }

    /**
     * The flag decides which of the two panels is visible, and exactly one of them is shown.
     */
    private void initView(View view) {
        etNumber = view.findViewById(R.id.et_number);
        btnStart = view.findViewById(R.id.btn_start);
        unattendedOperationSet = view.findViewById(R.id.ll_unattended_operation_set);
        operationTip = view.findViewById(R.id.tv_unattended_operation_tip);
        btnCancel = view.findViewById(R.id.btn_cancel);

        underUnattendedOperation = view.findViewById(R.id.ll_under_unattended_operation);
        underUnattendedOperation.setVisibility(mUnattendedOperationFlag ? View.VISIBLE : View.GONE);
        unattendedOperationSet.setVisibility(mUnattendedOperationFlag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();

        // The seat list is fetched once here, when the activity is created. The cast assumes the
        // list view holds a QuickAdapter of strings.
        ListView lvTelSeats = activity.getLvTelSeats();
        if (lvTelSeats != null) {
            @SuppressWarnings("unchecked")
            QuickAdapter<String> seatAdapter = (QuickAdapter<String>) lvTelSeats.getAdapter();
            mTelSeatList = seatAdapter.getDataList();
        }
        // The box starts with the number stored after the last successful request, which is empty
        // after a cancel.
        mNumber = SPUtils.getInstance().getString(ConstantValue.UNATTENDED_OPERATION_NUM);
        etNumber.setText(mNumber);

        etNumber.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mNumber = s.toString().trim();
            }
        });

        btnStart.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel sends an empty number with the full seat string and enable false. For
            // example, the labels 本地坐席 and 8002 with a saved extension of 8001 give the seats
            // string 8001,8002.
            case R.id.btn_cancel:
                if (FastClickUtils.isFastClick()) return;

                mNumber = "";

                if (mBuilder.length() > 0) {
                    mBuilder.setLength(0);
                }
                //value=分机号1,分机号2,分机号3
                if (mTelSeatList != null && mTelSeatList.size() > 0) {
                    for (int i = 0; i < mTelSeatList.size(); i++) {
                        String seat = mTelSeatList.get(i);
                        if (seat.equals("本地坐席")) {
                            seat = mLocalNum;
                        }
                        // A comma follows every seat except the last, so the string never ends
                        // with a comma.
                        mBuilder.append(i != (mTelSeatList.size() - 1) ? (seat + ",") : seat);
                    }
                }

                requestUnattendedOperation(false, mNumber, mBuilder.toString());
                break;

            case R.id.btn_start:
                if (FastClickUtils.isFastClick()) return;

                // Start reads the box directly instead of using the watcher field.
                mNumber = etNumber.getEditableText().toString().trim();
                if (TextUtils.isEmpty(mNumber)) {
                    ToastUtils.showShort("请输入值守号码");
                } else {
                    if (mBuilder.length() > 0) {
                        mBuilder.setLength(0);
                    }
                    boolean isSeatValue = false;
                    //value=分机号1,分机号2,分机号3
                    if (mTelSeatList != null && mTelSeatList.size() > 0) {
                        for (int i = 0; i < mTelSeatList.size(); i++) {
                            String seat = mTelSeatList.get(i);
                            if (seat.equals("本地坐席")) {
                                seat = mLocalNum;
                            }
                            // The number is rejected if it matches any seat once the local label
                            // is replaced. The loop still runs to the end, so the seat string is
                            // complete either way.
                            if (mNumber.equals(seat)) {
                                isSeatValue = true;
                            }
                            mBuilder.append(i != (mTelSeatList.size() - 1) ? (seat + ",") : seat);
                        }
                    }

                    if (isSeatValue) {
                        ToastUtils.showShort("值守号码不能是电话坐席！");
                    } else {
                        requestUnattendedOperation(true, mNumber, mBuilder.toString());
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts num and seats as form parameters, with the saved token as a header. Only a 200 code
     * changes state. Other codes show the server message or a fallback toast, and transport errors
     * only show a toast.
     */
    private void requestUnattendedOperation(boolean enable, String inputNumber, String seats) {
        Log.d(TAG, "请求无人值守: enable=" + enable + ", inputNumber=" + inputNumber + ", seats=" + seats);
        Map<String, String> params = new HashMap<>();
        params.put("num", inputNumber);
        params.put("seats", seats);

        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_UNATTENDED_OPERATION)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "requestUnattendedOperation onResponse: " + response);
                // After the fragment is detached, the response is ignored and neither preferences
                // nor views change. A fragment removed by a tab switch still stores the new state
                // and tells the activity, through the activity kept in onActivityCreated.
                if (isDetached()) return;

                JsonResult jResult = GsonUtil.fromJson(response, JsonResult.class);
                if (jResult == null) {
                    ToastUtils.showShort("数据异常！");
                } else {
                    if (jResult.code != 200) {
                        ToastUtils.showShort(!TextUtils.isEmpty(jResult.msg) ? jResult.msg : "执行失败！");
                    } else {
                        // A success stores the number that was sent, so a cancel leaves an empty
                        // stored number. The flag is then kept both in memory and in preferences.
                        SPUtils sputils = SPUtils.getInstance();
                        sputils.put(ConstantValue.UNATTENDED_OPERATION_NUM, inputNumber);
                        mUnattendedOperationFlag = enable;
                        if (enable) {
                            sputils.put(ConstantValue.UNATTENDED_OPERATION_FLAG, true);

                            unattendedOperationSet.setVisibility(View.GONE);
                            underUnattendedOperation.setVisibility(View.VISIBLE);
                            // The tip text is set only when enabling: the string resource followed
                            // by the number.
                            operationTip.setText(activity.getResources().getString(R.string.unattended_operation_tip) + inputNumber);

                            // The broadcast carries the new mode as a boolean extra under the same
                            // key as the stored flag.
                            Intent intent = new Intent(ConstantValue.ACTION_UNATTENDED_OPERATION_STATUS);
                            intent.putExtra(ConstantValue.UNATTENDED_OPERATION_FLAG, true);
                            activity.sendBroadcast(intent);
                        } else {
                            sputils.put(ConstantValue.UNATTENDED_OPERATION_FLAG, false);

                            unattendedOperationSet.setVisibility(View.VISIBLE);
                            underUnattendedOperation.setVisibility(View.GONE);

                            Intent intent = new Intent(ConstantValue.ACTION_UNATTENDED_OPERATION_STATUS);
                            intent.putExtra(ConstantValue.UNATTENDED_OPERATION_FLAG, false);
                            activity.sendBroadcast(intent);
                        }
                    }
                }
            }
        });
    }

}
