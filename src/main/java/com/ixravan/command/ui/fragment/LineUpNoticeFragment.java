/*
 * Shows a paged list of scheduled tasks, each with a name, a set of extensions, an audio name and
 * a repeat cycle, and lets the user play, delete, switch on or off, add or edit one, and dial a
 * typed number. Setup runs in lifecycle order: onCreate reads the local extension, onCreateView
 * binds the toolbar, and onActivityCreated builds the fixed cycle and weekday lists, attaches the
 * adapters and starts three requests for the first page, the extensions and the audio list.
 * Toolbar actions work on the row checked in lvNoticeInfo, and a successful toggle, delete or
 * submit reloads page 1 in place of the list. The add and edit dialog keeps its typed inputs in
 * watcher-fed fields and its checked extensions in SipNumAdapter's map, and requestSubmitTask
 * validates all of them per cycle and posts one form.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AudioInfo;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.LineUpNoticeInfo;
import com.ixravan.command.bean.SipNumInfo;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.utils.DialogHelper;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.SizeUtils;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * 排队通知
 */

public class LineUpNoticeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LineUpNoticeFragment";

    /**
     * Extension number read from SPUtils in onCreate; when it is empty the call button only shows
     * a toast and never dials.
     */
    private String mLocalNum;
    /**
     * Host activity, assigned in onActivityCreated; the list adapters, dropdowns and form dialog
     * all build on it, so none of them may be created before that callback.
     */
    private Activity activity;
    private Button btnCallOut;
    private EditText etInputCallNum;
    /**
     * Play, delete, edit and toggle read lvNoticeInfo's checked position, as does
     * requestSubmitTask when it looks up the id to edit; lvTask only shows one fixed entry.
     */
    private ListView lvTask, lvNoticeInfo;
    /**
     * Created again each time the form dialog opens; requestSubmitTask reads the selection map of
     * the most recently created adapter.
     */
    private SipNumAdapter mSipNumAdapter;
    private ImageView ivPlay, ivDelete, ivAdd, ivEdit, ivOpenClose;
    /**
     * Holds the task rows of every page fetched so far, in server order; its indices must match
     * lvNoticeInfo positions, because the toolbar actions index its data with the checked
     * position.
     */
    private QuickAdapter<LineUpNoticeInfo.ListBean> mListAdapter;
    /**
     * mCurrentPage is the last page asked for, starting at 1, and mPageSize is the limit sent with
     * every list request; each reload after a change sets mCurrentPage back to 1.
     */
    private int mCurrentPage = 1, mPageSize = 10;

    /*pop-创建排队通知*/
    private Dialog mInfoDialog;
    /**
     * Views of the form dialog, looked up again whenever showLineUpNoticeDialog inflates a new
     * form; the dropdowns anchor to these three and requestSubmitTask reads the cycle, weekday and
     * audio straight from their text.
     */
    private TextView tvExecutionCycle, tvExecutionWeek, tvChoseAudio;
    /**
     * Their text reaches requestSubmitTask only through the fields mTaskName, mExecutionDay,
     * mExecutionHour and mExecutionMinute, which text watchers keep updated, not by reading the
     * views at submit time.
     */
    private EditText etTaskName, etExecutionDay, etExecutionHour, etExecutionMinute;
    /**
     * The three dropdowns are rebuilt on every open; dismissPop closes whichever of them is still
     * showing.
     */
    private PopupWindow mExecutionCyclePop, mWeekPop, mChoseAudioPop;
    /**
     * Only rbtnStatusOpen is read at submit: checked sends status 1, anything else sends 0.
     */
    private RadioButton rbtnStatusOpen, rbtnStatusClose;
    /**
     * The position of a label in mCycleList equals the cycleIndex requestSubmitTask gives it;
     * mWeekList feeds the weekday dropdown.
     */
    private List<String> mCycleList, mWeekList;
    /**
     * Both lists start empty and are replaced by new list objects, not merged, when their requests
     * return, so a form or dropdown opened before that shows no entries.
     */
    private List<SipNumInfo> mSipNumList = new ArrayList<>();
    private List<AudioInfo> mAudioList = new ArrayList<>();
    /**
     * Trimmed text of etInputCallNum, kept current by a watcher; it stays null until the user
     * first types, and TextUtils.isEmpty treats null as empty.
     */
    private String mCallNum;//呼叫号码
    /**
     * Trimmed form inputs that outlive each dialog; add mode resets them to empty, while edit mode
     * fills them through the watchers when the echo sets the views' text.
     */
    private String mTaskName, mExecutionDay, mExecutionHour, mExecutionMinute;
    /*是否为编辑*/
    private boolean mIsEdit;
    /**
     * Row count from the latest list reply; paging stops once the adapter holds exactly this many
     * rows.
     */
    private int mTotalCount;
    /**
     * Each hint is shown and hidden together with its input, both by the cycle dropdown and by the
     * edit echo.
     */
    private TextView tvCycleDayTip, tvCycleHourTip, tvCycleMinuteTip;//天数、小时数、分钟数提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here, so an extension registered later is not seen until the fragment is
        // created again.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_line_up_notice, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the toolbar and call views and routes their clicks to onClick, which tells them apart
     * by view id; the dialog's controls later join the same handler.
     */
    private void initView(View v) {
        lvTask = v.findViewById(R.id.lv_task);
        lvNoticeInfo = v.findViewById(R.id.lv_notice_info);

        ivPlay = v.findViewById(R.id.iv_line_notice_play);
        ivDelete = v.findViewById(R.id.iv_line_notice_delete);
        ivAdd = v.findViewById(R.id.iv_line_notice_add);
        ivEdit = v.findViewById(R.id.iv_line_notice_edit);
        ivOpenClose = v.findViewById(R.id.iv_line_notice_open_close);

        etInputCallNum = v.findViewById(R.id.et_input_call_num);
        btnCallOut = v.findViewById(R.id.btn_local_call_out);

        ivPlay.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivOpenClose.setOnClickListener(this);

        btnCallOut.setOnClickListener(this);
        // The watcher keeps mCallNum in step with the input, so the call branch of onClick reads
        // the field rather than the view.
        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mCallNum = s.toString().trim();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The index of each label here is the cycleIndex requestSubmitTask assigns to it; for
        // example N小时 sits at index 3, which becomes type hour-n.
        mCycleList = new ArrayList<>(7);
        mCycleList.add("每天");
        mCycleList.add("N天");
        mCycleList.add("每小时");
        mCycleList.add("N小时");
        mCycleList.add("N分钟");
        mCycleList.add("每周");
        mCycleList.add("每月");

        // The indices of this list, 周一 = 0 to 周日 = 6, are the weekIndex values used when echoing a
        // weekly task.
        mWeekList = new ArrayList<>(7);
        mWeekList.add("周一");
        mWeekList.add("周二");
        mWeekList.add("周三");
        mWeekList.add("周四");
        mWeekList.add("周五");
        mWeekList.add("周六");
        mWeekList.add("周日");

        // lvTask gets a single fixed entry and row 0 is marked checked; nothing else in this class
        // reads this list.
        List<String> taskList = new ArrayList<>();
        taskList.add("音乐任务");

        lvTask.setAdapter(new QuickAdapter<String>(activity, R.layout.item_list_task, taskList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_broadcast_task_name, item);
            }
        });
        lvTask.setItemChecked(0, true);

        // Rows show one task each; the adapter starts with no data and is filled only by
        // requestListData.
        lvNoticeInfo.setAdapter(mListAdapter = new QuickAdapter<LineUpNoticeInfo.ListBean>(activity, R.layout.item_list_line_up_notice) {
            @Override
            protected void convert(BaseAdapterHelper helper, LineUpNoticeInfo.ListBean item) {
                // A comma-separated u_id is shown in list form, for example 801,802 becomes [801,
                // 802]; a value without a comma is shown as it is.
                String uid = item.u_id;
                if (uid.contains(",")) {
                    List<String> uIdList = Arrays.asList(uid.split(","));
                    helper.setText(R.id.tv_device_number, uIdList.toString());
                } else {
                    helper.setText(R.id.tv_device_number, item.u_id);
                }

                helper.setText(R.id.tv_name, item.name);
                //执行状态
                TextView tvExecuteStatues = helper.getView(R.id.tv_execution_status);
                // The status label depends only on ES: -1 and 0 each get their own text, and any
                // other value gets the third.
                if (item.ES == -1) {
                    tvExecuteStatues.setText("停用");
                } else if (item.ES == 0) {
                    tvExecuteStatues.setText("未执行");
                } else {
                    tvExecuteStatues.setText("已执行");
                }

                // content is the audio name; submit sends it under the same key and the edit echo
                // puts it back into tvChoseAudio.
                helper.setText(R.id.tv_audio_file_name, item.content);

                helper.setText(R.id.tv_answer_num, String.valueOf(item.HF));
                helper.setText(R.id.tv_rate_answer, item.HFR);
                helper.setText(R.id.tv_hang_up_num, String.valueOf(item.DN));
                helper.setText(R.id.tv_rate_hangup, item.DNR);

                // The position is read when the row is bound, and each bind sets a new listener on
                // the checkbox, replacing the one left by an earlier row on a recycled view.
                int position = helper.getPosition();
                AppCompatCheckBox checkBox = helper.getView(R.id.cb_task);
                checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                    //将ListView的选中状态清除，再重新设置
                    lvNoticeInfo.clearChoices();
                    // Because clearChoices just ran, this returns INVALID_POSITION, which never
                    // equals a row position, so checking a box unchecks it again and moves the
                    // list's check to this row; the setChecked(false) call re-enters this listener
                    // and clears the choices once more before setItemChecked runs.
                    int checkedItemPosition = lvNoticeInfo.getCheckedItemPosition();
                    if (isChecked) {
                        if (checkedItemPosition != position) {
                            checkBox.setChecked(false);
                            lvNoticeInfo.setItemChecked(position, true);
                        }
                    }
                });
            }
        });
        // This listener is the only place that asks for pages after the first.
        lvNoticeInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /*静默状态且滑动到列表末尾附近时加载下一页*/
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 2) {
                    // Paging stops once the loaded row count equals the server's count.
                    // mCurrentPage is advanced before the request, so each idle stop near the end
                    // asks for the following page; a failed request steps it back.
                    if (mListAdapter.getDataList().size() == mTotalCount) {
                        Log.d(TAG, "onScrollStateChanged: 数据已加载完毕。");
                        return;
                    }
                    // Example with mPageSize 10 and a server count of 25: idle stops near the end
                    // fetch page 2 and then page 3, taking the rows from 10 to 20 to 25, after
                    // which size equals count and no further page is asked for. The trigger needs
                    // the last visible index to be within two of the end, for example index 8 of
                    // 10 rows.
                    mCurrentPage++;
                    requestListData(mCurrentPage, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Asks the list to mark row 0 checked before any data arrives, so the first task becomes
        // the default target of the toolbar actions.
        lvNoticeInfo.setItemChecked(0, true);
        /*请求排队通知分页数据*/
        mCurrentPage = 1;
        // The first page replaces the adapter's content; the three requests here do not depend on
        // each other and may return in any order.
        requestListData(1, false);
        /*分机号码*/
        requestSIPNumbers();
        /*音频列表数据*/
        requestAudioList();
    }

    /**
     * 获取音频列表
     */
    private void requestAudioList() {
        // Posts method=audio with the stored token. The parsed reply arrives as a generic object,
        // so it is turned back into JSON and read with a TypeToken to get AudioInfo elements; a
        // null result leaves the previous mAudioList in place.
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "audio")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object obj) {
                        Log.d(TAG, "requestAudioList: " + GsonUtil.toJson(obj));
                        List<AudioInfo> audioList = GsonUtil.fromJson(GsonUtil.toJson(obj), new TypeToken<List<AudioInfo>>() {
                        });
                        if (audioList == null) return;
                        mAudioList = audioList;
                    }
                });
    }

    /**
     * 获取本地可以使用的分机号码
     */
    private void requestSIPNumbers() {
        // Posts method=extension with the stored token and reads the reply into SipNumInfo
        // elements the same way as the audio list; a null result keeps the previous mSipNumList,
        // and a form opened earlier keeps the list it was given.
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "extension")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object obj) {
                        Log.d(TAG, "requestSIPNumbers: " + GsonUtil.toJson(obj));
                        List<SipNumInfo> sipNumList = GsonUtil.fromJson(GsonUtil.toJson(obj), new TypeToken<List<SipNumInfo>>() {
                        });
                        if (sipNumList == null) return;
                        mSipNumList = sipNumList;
                    }
                });
    }

    /**
     * 获取排队通知列表数据
     *
     * @param page    页码
     * @param addData 是否是加载数据
     */
    private void requestListData(int page, boolean addData) {
        // Posts method=list with the page and mPageSize as text. A reply that parses sets
        // mTotalCount before touching the rows, then appends them when addData is true or replaces
        // the whole adapter otherwise; a null list leaves the adapter as it is, and a parse
        // failure shows a toast without changing the count.
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINE_NOTICE)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "list")
                .addParam("page", page + "")
                .addParam("limit", mPageSize + "")
                .build()
                .execute(new JsonResultCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        super.onError(call, response, e, id);
                        // A failed next page is asked for again at the next stop near the end.
                        if (addData) {
                            mCurrentPage--;
                        }
                    }

                    @Override
                    public void parseJsonData(Object obj) {
                        Log.d(TAG, "requestListData: " + obj.toString());
                        LineUpNoticeInfo info = GsonUtil.fromJson(GsonUtil.toJson(obj), LineUpNoticeInfo.class);
                        if (info == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        // Updated on every reply, so if the server's count changes between pages,
                        // the point where paging stops moves with it.
                        mTotalCount = info.count;
                        List<LineUpNoticeInfo.ListBean> list = info.list;
                        if (list == null) return;
                        if (addData) {
                            mListAdapter.addAll(list);
                        } else {
                            mListAdapter.set(list);
                        }
                    }
                });
    }

    /**
     * One handler serves the toolbar, the call button and the form dialog's controls, told apart
     * by view id. Each branch ignores the click when FastClickUtils.isFastClick returns true; the
     * task actions also do nothing while no rows are loaded, and show a toast when no row is
     * checked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*播放*/
            case R.id.iv_line_notice_play:
                if (!FastClickUtils.isFastClick() && mListAdapter.getDataList().size() != 0) {
                    if (lvNoticeInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        ToastUtils.showShort("请选择任务！");
                        return;
                    }
                    // The checked position indexes the adapter's data directly, so the ListView
                    // rows and the data list must stay in the same order.
                    requestPlayTask(mListAdapter.getDataList().get(lvNoticeInfo.getCheckedItemPosition()).id);
                }
                break;
            /*删除*/
            case R.id.iv_line_notice_delete:
                if (!FastClickUtils.isFastClick() && mListAdapter.getDataList().size() != 0) {
                    if (lvNoticeInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        ToastUtils.showShort("请选择任务！");
                        return;
                    }
                    // The position goes along with the id so the success handler can remove that
                    // row from the adapter without looking it up again.
                    requestDeleteTask(mListAdapter.getDataList().get(lvNoticeInfo.getCheckedItemPosition()).id, lvNoticeInfo.getCheckedItemPosition());
                }
                break;
            /*添加*/
            case R.id.iv_line_notice_add:
                if (!FastClickUtils.isFastClick()) {
                    // Dropdowns left open from an earlier form are closed before the new form
                    // rebinds their anchor views.
                    dismissPop();
                    showLineUpNoticeDialog(false, null);
                }
                break;
            /*编辑*/
            case R.id.iv_line_notice_edit:
                if (!FastClickUtils.isFastClick() && mListAdapter.getDataList().size() != 0) {
                    if (lvNoticeInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        ToastUtils.showShort("请选择任务！");
                        return;
                    }
                    dismissPop();
                    // The checked row object is handed to the form for echoing and SipNumAdapter
                    // seeding; neither changes its fields.
                    showLineUpNoticeDialog(true, mListAdapter.getDataList().get(lvNoticeInfo.getCheckedItemPosition()));
                }
                break;
            /*开启/关闭*/
            case R.id.iv_line_notice_open_close:
                if (!FastClickUtils.isFastClick() && mListAdapter.getDataList().size() != 0) {
                    if (lvNoticeInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        ToastUtils.showShort("请选择任务！");
                        return;
                    }
                    // Only the id is sent; the server decides the new state, and the reload after
                    // success shows it.
                    requestOpenOrClose(mListAdapter.getDataList().get(lvNoticeInfo.getCheckedItemPosition()).id);
                }
                break;

            /*呼叫*/
            case R.id.btn_local_call_out:
                if (!FastClickUtils.isFastClick()) {
                    if (TextUtils.isEmpty(mCallNum)) {
                        ToastUtils.showShort("请输入号码！");
                    } else if (TextUtils.isEmpty(mLocalNum)) {
                        ToastUtils.showShort("未注册本地坐席！");
                    } else {
                        // Dials only when a Core exists and no call is in progress; otherwise the
                        // click does nothing and shows no message.
                        Core core = ZHPhoneManager.getCore();
                        if (core != null && core.getCurrentCall() == null) {
                            CallManager callManager = ZHPhoneManager.getCallManager();
                            if (callManager != null) {
                                // The typed number is passed as both arguments of newOutgoingCall.
                                callManager.newOutgoingCall(mCallNum, mCallNum);
                            }
                        }
                    }
                }
                break;

            /*-----------------------添加任务-------------------------------*/

            /*选择周期*/
            case R.id.tv_chose_execution_cycle:
                if (!FastClickUtils.isFastClick()) {
                    showChoseExecutionCyclePop();
                }
                break;
            /*选择周*/
            case R.id.tv_chose_execution_cycle_week:
                if (!FastClickUtils.isFastClick()) {
                    showChoseExecutionWeekPop();
                }
                break;
            /*播放语音*/
            case R.id.tv_chose_play_audio:
                if (!FastClickUtils.isFastClick()) {
                    showChoseAudioPop();
                }
                break;
            /*确认*/
            case R.id.btn_confirm:
                if (!FastClickUtils.isFastClick()) {
                    // requestSubmitTask validates first and returns with a toast before any
                    // request when a required value is missing.
                    requestSubmitTask();
                }
                break;
        }
    }

    /**
     * 开启或关闭任务
     *
     * @param taskId 任务id
     */
    private void requestOpenOrClose(int taskId) {
        // Shows a wait dialog sized to 260 dp wide, posts method=status with the task id, and on
        // code 200 reloads page 1 so the row's new state appears.
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINE_NOTICE)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "status")
                .addParam("id", String.valueOf(taskId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestOpenOrClose onError: " + e.toString());
                        if (isDetached()) return;
                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestOpenOrClose: " + response);
                        if (isDetached()) return;
                        waitDialog.dismiss();
                        JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                        if (result == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        // Only code 200 counts as success; otherwise the server's msg is shown
                        // when it has text, with a fixed fallback message.
                        if (result.code != 200) {
                            ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                            return;
                        }
                        ToastUtils.showShort("执行成功！");
                        // Resetting to page 1 makes the reload replace the list instead of
                        // appending, and later scrolling pages on from there.
                        mCurrentPage = 1;
                        requestListData(mCurrentPage, false);
                    }
                });
    }

    /**
     * 提交任务
     */
    private void requestSubmitTask() {
        // Checks the form in a fixed order and stops at the first gap with a toast: name, cycle,
        // the weekday for 每周, the day, hour and minute inputs that the cycle needs, the audio,
        // then at least one extension. Only after all pass does it build the form, show a wait
        // dialog and post it; success closes the form and reloads page 1.
        if (TextUtils.isEmpty(mTaskName)) {
            ToastUtils.showShort("请填写任务名称！");
            return;
        }

        String executionCycle = tvExecutionCycle.getText().toString();
        if (TextUtils.isEmpty(executionCycle)) {
            ToastUtils.showShort("请选择执行周期！");
            return;
        }

        String executionWeek = tvExecutionWeek.getText().toString();
        if (executionCycle.equals("每周") && TextUtils.isEmpty(executionWeek)) {
            ToastUtils.showShort("请选择星期！");
            return;
        }

        // Inputs required per cycle: 每天, N小时 and 每周 need hour and minute, 每小时 and N分钟 need minute
        // only, 每月 and N天 need day, hour and minute. These are the same inputs the cycle dropdown
        // makes visible for each label.
        if (executionCycle.equals("每天") || executionCycle.equals("N小时")) {
            if (TextUtils.isEmpty(mExecutionHour)) {
                ToastUtils.showShort("请填写小时数！");
                return;
            }
            if (TextUtils.isEmpty(mExecutionMinute)) {
                ToastUtils.showShort("请填写分钟数！");
                return;
            }
        }

        if (executionCycle.equals("每小时") || executionCycle.equals("N分钟")) {
            if (TextUtils.isEmpty(mExecutionMinute)) {
                ToastUtils.showShort("请填写分钟数！");
                return;
            }
        }

        if (executionCycle.equals("每周")) {
            if (TextUtils.isEmpty(mExecutionHour)) {
                ToastUtils.showShort("请填写小时数！");
                return;
            }
            if (TextUtils.isEmpty(mExecutionMinute)) {
                ToastUtils.showShort("请填写分钟数！");
                return;
            }
        }

        if (executionCycle.equals("每月") || executionCycle.equals("N天")) {
            if (TextUtils.isEmpty(mExecutionDay)) {
                ToastUtils.showShort("请填写天数！");
                return;
            }
            if (TextUtils.isEmpty(mExecutionHour)) {
                ToastUtils.showShort("请填写小时数！");
                return;
            }
            if (TextUtils.isEmpty(mExecutionMinute)) {
                ToastUtils.showShort("请填写分钟数！");
                return;
            }
        }

        // The audio is sent by its display name, the text that the audio dropdown or the edit echo
        // put into tvChoseAudio.
        String playAudio = tvChoseAudio.getText().toString();
        if (TextUtils.isEmpty(playAudio)) {
            ToastUtils.showShort("请选择播放语音！");
            return;
        }

        StringBuilder sipNumId = new StringBuilder();
        /*选择的分机号码*/
        SparseBooleanArray selectSipMap = mSipNumAdapter.getSelectMap();
        int checkedSipPosition = -1;
        // The bound is size() but get(i) looks up by key. This works only because the adapter
        // constructor stores a key for every position 0..n-1, so the map size equals the number of
        // extensions. For example, with three extensions, positions 0 and 2 checked and ids 11 and
        // 13, the result is "11,13" and checkedSipPosition ends as 2.
        for (int i = 0; i < selectSipMap.size(); i++) {
            if (selectSipMap.get(i)) {
                int id = mSipNumAdapter.getDataList().get(i).id;
                Log.d(TAG, "遍历勾选的号码对应的id: id=" + id);
                if (sipNumId.length() > 0) {
                    sipNumId.append(",");
                }
                sipNumId.append(id);
                checkedSipPosition = i;
            }
        }
        Log.d(TAG, "requestSubmitTask: selectSipMap=" + selectSipMap.toString());
        if (checkedSipPosition == -1) {
            ToastUtils.showShort("请选择分机号码！");
            return;
        }

        // type starts as day; weeks, day and days stay empty unless the chosen cycle fills them,
        // and empty values are left out of the form.
        String type = "day";
        String day = "", weeks = "", days = "", hours = "", minutes = "";
        int cycleIndex = -1;
        // Cycle labels are compared as literal text here, in the validation above, in the cycle
        // popup handler and in mCycleList. Renaming a label means changing every one of these
        // places, or cycleIndex stays -1 and type falls back to "day".
        switch (executionCycle) {
            case "每天":
                cycleIndex = 0;
                break;
            case "N天":
                cycleIndex = 1;
                break;
            case "每小时":
                cycleIndex = 2;
                break;
            case "N小时":
                cycleIndex = 3;
                break;
            case "N分钟":
                cycleIndex = 4;
                break;
            case "每周":
                cycleIndex = 5;
                break;
            case "每月":
                cycleIndex = 6;
                break;
        }
        // Only N天 fills days and only 每月 fills day, both from mExecutionDay; 每周 turns the weekday
        // label into the server's number.
        switch (cycleIndex) {
            case 0:
                type = "day";
                break;
            case 1:
                type = "day-n";
                days = mExecutionDay;
                break;
            case 2:
                type = "hour";
                break;
            case 3:
                type = "hour-n";
                break;
            case 4:
                type = "minute-n";
                break;
            case 5:
                type = "week";
                // Labels follow the server numbering: 周日 gives 0, 周一 gives 1, on up to 周六 giving
                // 6, so for example 周三 sends week=3. A label outside this set leaves weeks empty
                // and no week key is sent.
                if (executionWeek.equals("周日")) {
                    weeks = "0";
                }
                if (executionWeek.equals("周一")) {
                    weeks = "1";
                }
                if (executionWeek.equals("周二")) {
                    weeks = "2";
                }
                if (executionWeek.equals("周三")) {
                    weeks = "3";
                }
                if (executionWeek.equals("周四")) {
                    weeks = "4";
                }
                if (executionWeek.equals("周五")) {
                    weeks = "5";
                }
                if (executionWeek.equals("周六")) {
                    weeks = "6";
                }
                break;
            case 6:
                type = "month";
                day = mExecutionDay;
                break;
        }

        // Looks up the id of the task checked in the main list; the size check leaves -1 when the
        // checked position lies beyond the loaded rows. The id goes into the form only in edit
        // mode, so without it the form carries no id.
        int selectId = -1;
        if (lvNoticeInfo.getCheckedItemPosition() != ListView.INVALID_POSITION) {
            List<LineUpNoticeInfo.ListBean> list = mListAdapter.getDataList();
            int checkedItemPosition = lvNoticeInfo.getCheckedItemPosition();
            if (list.size() > checkedItemPosition) {
                selectId = list.get(checkedItemPosition).id;
            }
        }

        // method, name, u_id, content, type and status are put in every form; id, week, day, days,
        // hours and minutes only when they hold a value.
        Map<String, String> map = new HashMap<>();
        map.put("method", "form");
        map.put("name", mTaskName);
        if (mIsEdit && selectId != -1) {
            map.put("id", String.valueOf(selectId));
        }
        map.put("u_id", sipNumId.toString());
        map.put("content", playAudio);
        map.put("type", type);
        if (!TextUtils.isEmpty(weeks)) {
            map.put("week", weeks);
        }
        if (!TextUtils.isEmpty(day)) {
            map.put("day", day);
        }
        if (!TextUtils.isEmpty(days)) {
            map.put("days", days);
        }
        // hours and minutes are added whenever the watcher fields hold text, even for a cycle
        // whose dropdown hides that input; for example an hour typed under 每天 is still sent after
        // switching to 每小时.
        if (!TextUtils.isEmpty(mExecutionHour)) {
            map.put("hours", mExecutionHour);
        }
        if (!TextUtils.isEmpty(mExecutionMinute)) {
            map.put("minutes", mExecutionMinute);
        }

        /*状态*/
        map.put("status", rbtnStatusOpen.isChecked() ? "1" : "0");
        Log.d(TAG, "requestSubmitTask: 请求参数：\n" + GsonUtil.toJson(map));
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在提交...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINE_NOTICE)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        if (isDetached()) return;
                        waitDialog.dismiss();
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestSubmitTask: " + response);
                        if (isDetached()) return;
                        waitDialog.dismiss();
                        JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                        if (result == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (result.code != 200) {
                            ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "提交失败！");
                            return;
                        }
                        // The form closes only on success, so after a failed submit the entered
                        // values stay available for another try.
                        dismissDialog();
                        ToastUtils.showShort("提交成功！");
                        mCurrentPage = 1;
                        requestListData(mCurrentPage, false);
                    }
                });
    }

    /**
     * 选择播放语音弹窗
     */
    private void showChoseAudioPop() {
        // Builds a new audio dropdown under tvChoseAudio on each call. Picking a row writes that
        // audio's name into tvChoseAudio, which requestSubmitTask sends as content, and then
        // closes all dropdowns.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px220);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);

        ListView lvDate = contentView.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<AudioInfo>(getContext(), R.layout.item_chose_date, mAudioList) {
            @Override
            protected void convert(BaseAdapterHelper helper, AudioInfo item) {
                helper.setText(R.id.tv_date, item.name);
            }
        });
        lvDate.setOnItemClickListener((parent, view, position, id) -> {
            tvChoseAudio.setText(mAudioList.get(position).name);
            dismissPop();
        });

        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or the back key close it.
        mChoseAudioPop = new PopupWindow(contentView, width, height);
        mChoseAudioPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mChoseAudioPop.setFocusable(true);
        mChoseAudioPop.setOutsideTouchable(true);
        mChoseAudioPop.showAsDropDown(tvChoseAudio);
    }

    /**
     * 选择执行周
     */
    private void showChoseExecutionWeekPop() {
        // Lists mWeekList under tvExecutionWeek; a pick closes this popup and sets the weekday
        // text that requestSubmitTask later turns into the server's number.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px120);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);

        ListView lvDate = contentView.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<String>(getContext(), R.layout.item_chose_date, mWeekList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_date, item);
            }
        });
        lvDate.setOnItemClickListener((parent, view, position, id) -> {
            mWeekPop.dismiss();
            tvExecutionWeek.setText(mWeekList.get(position));
        });

        mWeekPop = new PopupWindow(contentView, width, height);
        mWeekPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mWeekPop.setFocusable(true);
        mWeekPop.setOutsideTouchable(true);
        mWeekPop.showAsDropDown(tvExecutionWeek);
    }

    /**
     * 显示选择执行周期弹窗
     */
    private void showChoseExecutionCyclePop() {
        // Lists mCycleList under the cycle field. A pick writes the label into tvExecutionCycle
        // and changes which inputs show; hidden inputs keep their text and their watcher fields.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px140);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);

        ListView lvDate = contentView.findViewById(R.id.lv_date);
        lvDate.setAdapter(new QuickAdapter<String>(getContext(), R.layout.item_chose_date, mCycleList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_date, item);
            }
        });
        lvDate.setOnItemClickListener((parent, view, position, id) -> {
            mExecutionCyclePop.dismiss();
            String executionCycle = mCycleList.get(position);
            tvExecutionCycle.setText(executionCycle);
            // Visibility per label: 每月 and N天 show day, hour and minute; 每周 shows weekday, hour
            // and minute; 每天 and N小时 show hour and minute; 每小时 and N分钟 show minute only. Each hint
            // follows its input.
            switch (executionCycle) {
                case "每月":
                case "N天":
                    tvExecutionWeek.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "每周":
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "每天":
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "N分钟":
                case "每小时":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "N小时":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
            }
        });

        mExecutionCyclePop = new PopupWindow(contentView, width, height);
        mExecutionCyclePop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mExecutionCyclePop.setFocusable(true);
        mExecutionCyclePop.setOutsideTouchable(true);
        // The popup anchors to the cycle field while it is visible and to the weekday field
        // otherwise.
        if (tvExecutionCycle.getVisibility() == View.VISIBLE) {
            mExecutionCyclePop.showAsDropDown(tvExecutionCycle);
        } else {
            mExecutionCyclePop.showAsDropDown(tvExecutionWeek);
        }
    }

    /**
     * 执行播放任务
     *
     * @param taskId 任务ID
     */
    private void requestPlayTask(int taskId) {
        // A task id of -1 is refused with a toast before any request. Otherwise it posts
        // method=play with the id and reports the result; unlike toggle and delete, success does
        // not reload the list.
        if (taskId == -1) {
            ToastUtils.showShort("任务Id值为-1");
            Log.d(TAG, "requestPlayTask: taskId == -1, return.");
            return;
        }
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINE_NOTICE)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play")
                .addParam("id", taskId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestPlayTask onError: " + e.toString());
                        if (isDetached()) return;
                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestPlayTask: " + response);
                        if (isDetached()) return;
                        waitDialog.dismiss();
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
     * 执行删除任务
     *
     * @param taskId              任务ID
     * @param checkedItemPosition ListViewItem的位置
     */
    private void requestDeleteTask(int taskId, int checkedItemPosition) {
        // A task id of -1 is refused with a toast before any request; otherwise it posts
        // method=delete with the id behind a wait dialog.
        if (taskId == -1) {
            ToastUtils.showShort("任务Id值为-1");
            Log.d(TAG, "requestDeleteTask: taskId == -1, return.");
            return;
        }
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils
                .post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINE_NOTICE)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "delete")
                .addParam("id", taskId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestDeleteTask onError: " + e.toString());
                        if (isDetached()) return;
                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestDeleteTask: " + response);
                        if (isDetached()) return;
                        waitDialog.dismiss();
                        JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                        if (result == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (result.code != 200) {
                            ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "刪除失败！");
                            return;
                        }
                        // This removes the row at the position captured when delete was clicked,
                        // then fetches the list again from page 1, so paging follows the server.
                        mListAdapter.remove(checkedItemPosition);
                        // With the choices cleared, the next play, delete, edit or toggle shows
                        // the select-task toast until a row is checked again.
                        lvNoticeInfo.clearChoices();
                        mCurrentPage = 1;
                        requestListData(mCurrentPage, false);
                        ToastUtils.showShort("刪除成功！");
                    }
                });
    }

    /*------------------------------Pop-创建排队通知----------------------------------------*/

    /**
     * 创建排队通知弹窗
     *
     * @param bean 选中的任务
     */
    private void showLineUpNoticeDialog(boolean isEdit, LineUpNoticeInfo.ListBean bean) {
        // Inflates a new form on each call, rebinds the dialog view fields to it and builds a
        // SipNumAdapter from the current extension list, with bean deciding which extensions start
        // checked. The watchers are attached before any text is set, so the edit echo's setText
        // calls also fill mTaskName and the day, hour and minute fields. The form is then shown in
        // a new Dialog at a fixed size taken from dimension resources.
        mIsEdit = isEdit;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_line_up_notice_info, null);

        /*关闭*/
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());

        GridView gvIpSip = contentView.findViewById(R.id.gv_ip_sip);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvExecutionCycle = contentView.findViewById(R.id.tv_chose_execution_cycle);
        tvChoseAudio = contentView.findViewById(R.id.tv_chose_play_audio);
        etTaskName = contentView.findViewById(R.id.et_plan_name);
        tvExecutionWeek = contentView.findViewById(R.id.tv_chose_execution_cycle_week);
        tvCycleDayTip = contentView.findViewById(R.id.tv_execution_cycle_day);
        tvCycleHourTip = contentView.findViewById(R.id.tv_execution_cycle_hour);
        tvCycleMinuteTip = contentView.findViewById(R.id.tv_execution_cycle_minute);
        etExecutionDay = contentView.findViewById(R.id.et_execution_cycle_day);
        etExecutionHour = contentView.findViewById(R.id.et_execution_cycle_hour);
        etExecutionMinute = contentView.findViewById(R.id.et_execution_cycle_minute);
        rbtnStatusOpen = contentView.findViewById(R.id.rbtn_status_open);
        rbtnStatusClose = contentView.findViewById(R.id.rbtn_status_close);
        Button btnConfirm = contentView.findViewById(R.id.btn_confirm);

        tvExecutionCycle.setOnClickListener(this);
        tvExecutionWeek.setOnClickListener(this);
        tvChoseAudio.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // mSipNumList is replaced by a new list object when extensions arrive, so this grid keeps
        // the list it was given here until the form is opened again.
        gvIpSip.setAdapter(mSipNumAdapter = new SipNumAdapter(activity, mSipNumList, bean));

        // Tapping a cell flips its checkbox and stores the new state by position; the checkbox
        // listener set in convert stores the same value as well.
        gvIpSip.setOnItemClickListener((parent, view, position, id) -> {
            AppCompatCheckBox cbSipNumber = view.findViewById(R.id.cb_sip_number);
            cbSipNumber.setChecked(!cbSipNumber.isChecked());
            mSipNumAdapter.getSelectMap().put(position, cbSipNumber.isChecked());
        });

        etTaskName.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mTaskName = s.toString().trim();
            }
        });

        etExecutionDay.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mExecutionDay = s.toString().trim();
            }
        });

        etExecutionHour.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mExecutionHour = s.toString().trim();
            }
        });

        etExecutionMinute.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mExecutionMinute = s.toString().trim();
            }
        });

        tvTitle.setText(mIsEdit ? "编辑" : "添加");

        /*添加清空*/
        if (!mIsEdit) {
            // The fields outlive each dialog, so add mode clears them here; without this a new
            // task would start with the previous form's values.
            mTaskName = "";
            mExecutionDay = "";
            mExecutionHour = "";
            mExecutionMinute = "";
            tvExecutionCycle.setText("");
            etExecutionDay.setText("");
            etExecutionHour.setText("");
            etExecutionMinute.setText("");
            tvChoseAudio.setText("");
        }

        /*编辑回显*/
        if (bean != null) {
            // The echo runs only when a row was passed. Each setText fires the watchers above, so
            // the fields end up holding the row's values, and the cursor is placed after the name.
            etTaskName.setText(bean.name);
            if (!TextUtils.isEmpty(bean.name)) {
                etTaskName.setSelection(bean.name.length());
            }

            tvChoseAudio.setText(bean.content);
            // status 1 checks open and 0 checks close; any other value leaves both unchecked, and
            // a submit then sends 0.
            rbtnStatusOpen.setChecked(bean.status == 1);
            rbtnStatusClose.setChecked(bean.status == 0);
            // Each server type picks its cycle label, fills the inputs that label uses from
            // bean.cycle and sets their visibility; numbers are shown through string
            // concatenation.
            switch (bean.cycle.type) {
                case "day":
                    tvExecutionCycle.setText("每天");
                    etExecutionHour.setText(bean.cycle.hours + "");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);

                    break;
                case "day-n":
                    tvExecutionCycle.setText("N天");
                    // N天 echoes days into the day input, while the month case echoes day; submit
                    // writes these same two keys back for N天 and 每月.
                    etExecutionDay.setText(bean.cycle.days + "");
                    etExecutionHour.setText(bean.cycle.hours + "");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionWeek.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "hour":
                    tvExecutionCycle.setText("每小时");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "hour-n":
                    tvExecutionCycle.setText("N小时");
                    etExecutionHour.setText(bean.cycle.hours + "");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "minute-n":
                    tvExecutionCycle.setText("N分钟");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "month":
                    tvExecutionCycle.setText("每月");
                    etExecutionDay.setText(bean.cycle.day + "");
                    etExecutionHour.setText(bean.cycle.hours + "");
                    etExecutionMinute.setText(bean.cycle.minutes + "");
                    tvExecutionWeek.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "week":
                    tvExecutionCycle.setText("每周");
                    int weekIndex = -1;
                    // The server numbers weekdays 0 = Sunday to 6 = Saturday, while weekIndex follows
                    // mWeekList, where 周一 is 0 and 周日 is 6. For example, "0" maps to 6 and shows
                    // 周日, and "3" maps to 2 and shows 周三. Any other value leaves weekIndex at -1, and
                    // the week text is left unchanged.
                    switch (bean.cycle.week) {
                        case "0":
                            weekIndex = 6;
                            break;
                        case "1":
                            weekIndex = 0;
                            break;
                        case "2":
                            weekIndex = 1;
                            break;
                        case "3":
                            weekIndex = 2;
                            break;
                        case "4":
                            weekIndex = 3;
                            break;
                        case "5":
                            weekIndex = 4;
                            break;
                        case "6":
                            weekIndex = 5;
                            break;
                    }
                    // weekIndex uses the order of mWeekList, so 0 shows 周一 and 6 shows 周日.
                    switch (weekIndex) {
                        case 0:
                            tvExecutionWeek.setText("周一");
                            break;
                        case 1:
                            tvExecutionWeek.setText("周二");
                            break;
                        case 2:
                            tvExecutionWeek.setText("周三");
                            break;
                        case 3:
                            tvExecutionWeek.setText("周四");
                            break;
                        case 4:
                            tvExecutionWeek.setText("周五");
                            break;
                        case 5:
                            tvExecutionWeek.setText("周六");
                            break;
                        case 6:
                            tvExecutionWeek.setText("周日");
                            break;
                    }
                    etExecutionHour.setText(bean.cycle.hours + "");
                    etExecutionMinute.setText(bean.cycle.minutes + "");

                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);

                    tvExecutionWeek.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
            }
        }

        int width = activity.getResources().getDimensionPixelSize(R.dimen.px930);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px780);

        // A new Dialog is created on every call and kept in mInfoDialog, which dismissDialog
        // closes after the close icon or a successful submit.
        mInfoDialog = new Dialog(activity, R.style.FusionDialog);
        mInfoDialog.setContentView(contentView);
        mInfoDialog.show();
        Window window = mInfoDialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /**
     * 销毁弹窗
     */
    private void dismissPop() {
        // Popups that were never created or are not showing are skipped, so this can run before
        // any dropdown was opened.
        if (mExecutionCyclePop != null && mExecutionCyclePop.isShowing()) {
            mExecutionCyclePop.dismiss();
        }
        if (mWeekPop != null && mWeekPop.isShowing()) {
            mWeekPop.dismiss();
        }
        if (mChoseAudioPop != null && mChoseAudioPop.isShowing()) {
            mChoseAudioPop.dismiss();
        }
    }

    /**
     * 销毁弹窗
     */
    private void dismissDialog() {
        // Called by the close icon and after a successful submit; a null or hidden dialog is
        // skipped.
        if (mInfoDialog != null && mInfoDialog.isShowing()) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * 选择本地可以使用的SIP号码适配器
     */
    private class SipNumAdapter extends QuickAdapter<SipNumInfo> {

        /*保存用户(多选)选择的sip号码*/
        private SparseBooleanArray mSelectedMap = new SparseBooleanArray();

        /**
         * Seeds the selection map from bean.u_id. With no bean or an empty u_id each position is
         * false. A comma list is split and a position is true when the split contains that
         * extension's num; the inner loop rewrites the same key once per entry, so the check on
         * the last entry decides. A single value marks only the extension whose num equals it. For
         * example u_id 801,803 with extensions 801, 802, 803 gives true, false, true.
         */
        private SipNumAdapter(Context context, List<SipNumInfo> dataList, LineUpNoticeInfo.ListBean bean) {
            super(context, R.layout.item_grid_meeting_sip, dataList);
            for (int i = 0; i < dataList.size(); i++) {
                SipNumInfo sipNumInfo = dataList.get(i);
                String sipNum = sipNumInfo.num;
                if (bean == null || TextUtils.isEmpty(bean.u_id)){
                    mSelectedMap.put(i, false);
                }
                if (bean != null && !TextUtils.isEmpty(bean.u_id)) {
                    String uId = bean.u_id;
                    if (uId.contains(",")) {
                        List<String> uIdList = Arrays.asList(uId.split(","));
                        for (int j = 0; j < uIdList.size(); j++) {
                            if (!TextUtils.isEmpty(uIdList.get(j)) && uIdList.contains(sipNum)) {
                                mSelectedMap.put(i, true);
                            } else {
                                mSelectedMap.put(i, false);
                            }
                        }
                    } else {
                        mSelectedMap.put(i, sipNum.equals(bean.u_id));
                    }
                }
            }
        }

        @Override
        protected void convert(BaseAdapterHelper helper, SipNumInfo sipNumInfo) {
            helper.setText(R.id.tv_sip_number, sipNumInfo.num);

            AppCompatCheckBox checkBox = helper.getView(R.id.cb_sip_number);
            // SparseBooleanArray.get returns false for a position that has no key, so an extension
            // without a seeded key shows unchecked.
            checkBox.setChecked(mSelectedMap.get(helper.getPosition()));

            // Every change of the box, whether from a tap or from the grid's item click, is
            // written back under the row's position, and requestSubmitTask reads that map.
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                /*存储选择的号码*/
                mSipNumAdapter.getSelectMap().put(helper.getPosition(), checked);
            });

        }

        /**
         * Returns the map itself; the grid click handler, the checkbox listener and
         * requestSubmitTask all read or write this one instance.
         */
        private SparseBooleanArray getSelectMap() {
            return mSelectedMap;
        }
    }

}
