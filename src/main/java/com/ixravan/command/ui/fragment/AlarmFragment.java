/*
 * Builds a screen with three lists, two date pickers and a dial field that places an outgoing
 * call. onCreateView inflates and wires the views, then onActivityCreated fills the lists,
 * captures the host activity and builds the date list running from January 1 of the current year
 * to today. Clicks arrive in onClick, which either opens one date popup that writes the picked
 * date into the start or end label, or starts a call with the number kept current by the text
 * watcher. The popup code reads both the activity and the date list, so it depends on
 * onActivityCreated having run first.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.utils.DateUtil;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.Core;

public class AlarmFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AlarmFragment";

    private ListView lvAlarmInfo, lvCallLogs, lvTelSeats;

    private TextView tvStartTime, tvEndTime;

    private EditText etInputCallNum;

    private Button btnCallOut;

    private FrameLayout flChoseStartTime, flChoseEndTime;

    private PopupWindow mPopupWindow;

    private List<String> dateList;

    private Activity activity;

    private String mCallNum, mLocalNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local SIP number is read once, at creation. If it is empty, onClick refuses to dial.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarm, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        lvAlarmInfo = v.findViewById(R.id.lv_alarm_info);
        lvCallLogs = v.findViewById(R.id.lv_call_logs);
        lvTelSeats = v.findViewById(R.id.lv_tel_seats);

        tvStartTime = v.findViewById(R.id.tv_start_time_value);
        tvEndTime = v.findViewById(R.id.tv_end_time_value);

        etInputCallNum = v.findViewById(R.id.et_input_call_num);
        btnCallOut = v.findViewById(R.id.btn_local_call_out);

        flChoseStartTime = v.findViewById(R.id.fl_start_time_chose);
        flChoseEndTime = v.findViewById(R.id.fl_end_time_chose);

        btnCallOut.setOnClickListener(this);
        flChoseStartTime.setOnClickListener(this);
        flChoseEndTime.setOnClickListener(this);
        // Keeps mCallNum trimmed on every edit, so onClick never reads the EditText itself. Input
        // made only of spaces becomes empty and is rejected as no number.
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
        activity = getActivity();

        // Fifty placeholder strings, "0" to "49", shared by the alarm and call-log adapters. Their
        // convert methods are empty, so each row shows its layout unchanged.
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
           dataList.add(String.valueOf(i));
        }

        lvAlarmInfo.setAdapter(new QuickAdapter<String>(getActivity(), R.layout.item_list_alarm_info, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {

            }
        });

        lvCallLogs.setAdapter(new QuickAdapter<String>(getActivity(), R.layout.item_list_call_logs, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {

            }
        });

        // Four entries, "0" to "3", one row per seat in the seat list.
        List<String> tels = new ArrayList<>(4);
        for (int i = 0; i <= 3; i++) {
            tels.add(String.valueOf(i));
        }
        lvTelSeats.setAdapter(new QuickAdapter<String>(getActivity(), R.layout.item_list_tel_seats, tels) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {

            }
        });

        // The start string is built as year plus "/01/01", which matches the "yyyy/MM/dd" pattern
        // used for the end. Both strings must share that shape for the day range to line up.
        String startDateStr = DateUtil.getCurrentYear() + "/01/01";
        String endDateStr = DateUtil.getCurrentDateString("yyyy/MM/dd");
        Log.d(TAG, "showChoseDatePop: startDateStr=" + startDateStr + ", endDateStr=" + endDateStr);
        String[] days = DateUtil.getArrayDiffDays(startDateStr, endDateStr);
        Log.d(TAG, "showChoseDatePop: days length is " + days.length);
        // Arrays.asList gives a fixed-size list backed by the array. The popup adapter and its
        // click handler both index into it.
        dateList = Arrays.asList(days);
    }

    /**
     * Builds a new popup on every call. The adapter is built over dateList itself, so a clicked
     * row's position maps straight back into that list.
     */
    private void showChoseDatePop(final boolean choseStartTime) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = view.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<String>(getContext(), R.layout.item_chose_date, dateList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String date) {
                helper.setText(R.id.tv_date, date);
            }
        });

        lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the label is set. The boolean captured from the call
                // decides which label receives the date.
                dismissPop();
                if (choseStartTime) {
                    tvStartTime.setText(dateList.get(position));
                } else {
                    tvEndTime.setText(dateList.get(position));
                }
            }
        });

        // The width comes from the px180 dimension and the height wraps the content. The
        // transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px180);
        mPopupWindow = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup drops down below whichever frame was clicked.
        mPopupWindow.showAsDropDown(choseStartTime ? flChoseStartTime : flChoseEndTime);
    }

    private void dismissPop() {
        // mPopupWindow stays null until the first popup is opened, and it may already have been
        // dismissed by an outside tap.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_local_call_out:
                // Debounces rapid taps. A tap that arrives too fast is ignored entirely, with no
                // toast.
                if (!FastClickUtils.isFastClick()) {
                    if (TextUtils.isEmpty(mCallNum)) {
                        ToastUtils.showShort("请输入号码！");
                        return;
                    }

                    if (TextUtils.isEmpty(mLocalNum)) {
                        ToastUtils.showShort("未注册本地坐席！");
                        return;
                    }

                    // If the phone core is missing, the tap is dropped without any message.
                    Core core = ZHPhoneManager.getCore();
                    if (null == core) {
                        return;
                    }

                    // Dials only when no call is in progress. The typed number is passed as both
                    // arguments to newOutgoingCall.
                    if (core.getCurrentCall() == null) {
                        CallManager callManager = ZHPhoneManager.getCallManager();
                        if (callManager != null) {
                            callManager.newOutgoingCall(mCallNum, mCallNum);
                        }
                    }
                }
                break;

            case R.id.fl_start_time_chose:
                if (!FastClickUtils.isFastClick()) {
                    // Any open popup is dismissed first, so mPopupWindow only ever refers to the
                    // popup currently showing.
                    dismissPop();
                    showChoseDatePop(true);
                }
                break;

            case R.id.fl_end_time_chose:
                if (!FastClickUtils.isFastClick()) {
                    dismissPop();
                    showChoseDatePop(false);
                }
                break;
        }
    }
}
