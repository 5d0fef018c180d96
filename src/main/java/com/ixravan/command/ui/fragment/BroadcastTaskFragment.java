/*
 * Shows the server's broadcast tasks in a paged list. It lets the user add, edit, delete, start,
 * pause, enable or disable the checked task, step its volume, and dial a typed number through the
 * VoIP call manager. onActivityCreated loads the first task page plus the extension and audio
 * lists; the latter two are kept in fields and handed to fresh grid adapters each time
 * showTaskDialog builds the add/edit dialog. Text watchers in that dialog copy inputs into fields,
 * and requestSubmitTask validates them by the chosen cycle label, maps them to form parameters and
 * posts them. Actions on an existing task target the row at lvTaskInfo's checked position, and
 * enabling or disabling, submitting and deleting reload the list from page 1. A dialog must have
 * been shown before confirm can reach requestSubmitTask, which reads widgets and adapters that
 * showTaskDialog creates.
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
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AudioInfo;
import com.ixravan.command.bean.BroadcastTaskInfo;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.SipNumInfo;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.utils.DialogHelper;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.LogUtils;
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
 * 音频广播任务-{@link BroadcastTaskFragment}
 *
 */
public class BroadcastTaskFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag passed to LogUtils for the log lines written here.
     */
    private static final String TAG = "BroadcastTask";

    /**
     * Page number of the most recent task-list request. It is set to 1 before each full reload,
     * pre-incremented when the list is scrolled near its end, and stepped back by
     * requestTaskList's error handler when a load-more request fails.
     */
    private int mCurrentPage = 1;
    /**
     * Rows per page, sent as the "limit" parameter with every page request and not changed
     * anywhere here.
     */
    private int mPageSize = 10;
    /**
     * Total row count reported by the server in the latest list response; the scroll listener
     * stops asking for more pages once the adapter holds exactly this many rows.
     */
    private int mTotalCount;
    /**
     * Cache of volume levels keyed by task id, not by row position. A task's first volume press
     * seeds its entry from the row's volume field, and requestAdjustVolume overwrites the entry
     * only after the server accepts a change. Entries are not cleared when the list reloads.
     */
    private SparseIntArray mVolumeArray = new SparseIntArray();

    /**
     * Holds a single category row; nothing here reads its selection.
     */
    private ListView lvTask;
    /**
     * Task rows. Its checked position decides which task start, stop, toggle, volume, edit and
     * delete act on, and which id an edit submit sends.
     */
    private ListView lvTaskInfo;

    private ImageView ivVolumeReduce; // 减号
    private ImageView ivVolumeAdd;
    private ImageView ivTaskOpenClose; // 启用-停用 切换
    private ImageView ivStartTask; // 开始任务
    private ImageView ivStopTask; // 停止任务

    private ImageView ivAddTask; // 新增任务
    private ImageView ivDeleteTask; // 删除任务
    private ImageView ivEditTask; // 编辑任务
    /**
     * Add/edit dialog most recently built by showTaskDialog; each open replaces it, and
     * dismissDialog closes whichever one this field holds.
     */
    private Dialog mTaskDialog;
    /**
     * Set by the add and edit branches of onClick before the dialog opens; requestSubmitTask adds
     * an "id" parameter only while it is true.
     */
    private boolean mEdit;
    /**
     * Trimmed text of the dialog's name, duration and interval inputs, mirrored by text watchers.
     * requestSubmitTask rejects a submit when any of them is empty, and add mode resets them to
     * empty strings before the form is shown.
     */
    private String mTaskName;
    private String mPlayDuration;
    private String mPlayInterval;
    private GridView gvSip;
    private GridView gvAudio;
    /**
     * Extension list from the last successful "extension" request. It starts empty, so a dialog
     * opened before that response arrives shows an empty extension grid and cannot pass the
     * extension check.
     */
    private List<SipNumInfo> mSipNumList = new ArrayList<>();
    /**
     * Audio list from the last successful "audio" request. Like the extension list it is read only
     * when showTaskDialog builds a new adapter, so a later response does not change a dialog that
     * is already open.
     */
    private List<AudioInfo> mAudioList = new ArrayList<>();
    /**
     * Grid adapters rebuilt by each showTaskDialog call. requestSubmitTask reads their selection
     * maps and data lists, so it needs a dialog to have been shown first.
     */
    private SipNumAdapter mSipNumAdapter;
    private AudioNameAdapter mAudioNameAdapter;
    /**
     * Dialog widgets rebound by showTaskDialog on every open, so they refer to the latest dialog's
     * views; requestSubmitTask reads their checked states and the seek bar progress.
     */
    private RadioButton rBtnOrder;
    private RadioButton rBtnRandom;
    private RadioButton rBtnSingleChannel;
    private RadioButton rBtnDoubleChannel;
    private CheckBox continuousPlay;
    private AppCompatSeekBar volumeSeekBar; // 音量
    /**
     * Number typed into the call field, kept trimmed by the watcher set up in initView.
     */
    private String mCallNum; // 本地号码拨打
    /**
     * Local SIP number read once in onCreate; an empty value blocks the local call button.
     */
    private String mLocalNum; // 本地号码
    private RadioButton rbtnOpen;
    private RadioButton rbtnClose;

    private Button btnCallOut;

    /**
     * Cycle and week labels plus the day, hour and minute inputs of the dialog. requestSubmitTask
     * validates against the cycle label's text, and both the cycle popup and the edit prefill show
     * or hide these views per cycle.
     */
    private TextView tvExecutionCycle;
    private TextView tvExecutionWeek;
    private EditText etExecutionDay;
    private EditText etExecutionHour;
    private EditText etExecutionMinute;
    private TextView tvCycleDayTip; // 天
    private TextView tvCycleHourTip; // 小时
    private TextView tvCycleMinuteTip; // 分钟

    private EditText etInputCallNum;

    /**
     * Adapter behind lvTaskInfo; a page 1 response replaces its rows and later pages are appended.
     */
    private QuickAdapter<BroadcastTaskInfo.ListBean> mTaskListAdapter;

    /**
     * Seven cycle labels in popup order. The same strings are matched in the popup's switch and in
     * requestSubmitTask, so changing a label here requires changing it in those switches too.
     */
    private List<String> mCycleList;

    /**
     * Trimmed hour and minute inputs. requestSubmitTask sends them whenever they hold text, even
     * under a cycle that hides their fields.
     */
    private String mExecutionHour;
    private String mExecutionMinute;
    /**
     * Weekday labels, Monday first. The popup shows them in this order, while requestSubmitTask
     * maps each label to a server code with Sunday as 0.
     */
    private List<String> mWeekList;
    /**
     * The popups are recreated on each open; these fields let each item click handler dismiss the
     * instance it belongs to.
     */
    private PopupWindow mExecutionCyclePop;
    private PopupWindow mWeekPop;
    /**
     * Trimmed day input, sent as "days" for the every-N-days cycle and as "day" for the monthly
     * cycle.
     */
    private String mExecutionDay;
    /**
     * Host activity captured in onActivityCreated. The popups, dialog and adapters take resources
     * and context from it, so they must not run before that callback.
     */
    private Activity activity;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; no
     * arguments are read.
     */
    public BroadcastTaskFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; a SIP number stored after this fragment was created is not seen until it
        // is created again.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the framework adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_broadcast_task, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the fragment's own buttons to onClick; the dialog's controls are bound separately in
     * showTaskDialog each time it is built.
     */
    private void initView(View view) {
        lvTask = view.findViewById(R.id.lv_task);
        lvTaskInfo = view.findViewById(R.id.lv_task_info);

        ivStartTask = view.findViewById(R.id.iv_start_task);
        ivStopTask = view.findViewById(R.id.iv_stop_task);

        ivAddTask = view.findViewById(R.id.iv_broadcast_task_add);
        ivDeleteTask = view.findViewById(R.id.iv_broadcast_task_delete);
        ivEditTask = view.findViewById(R.id.iv_broadcast_task_edit);
        ivVolumeAdd = view.findViewById(R.id.iv_volume_add);
        ivVolumeReduce = view.findViewById(R.id.iv_volume_reduce);
        ivTaskOpenClose = view.findViewById(R.id.iv_task_open_or_close);

        etInputCallNum = view.findViewById(R.id.et_input_call_num);

        btnCallOut = view.findViewById(R.id.btn_local_call_out);

        ivAddTask.setOnClickListener(this);
        ivDeleteTask.setOnClickListener(this);
        ivStartTask.setOnClickListener(this);
        ivStopTask.setOnClickListener(this);
        ivEditTask.setOnClickListener(this);
        ivVolumeAdd.setOnClickListener(this);
        ivVolumeReduce.setOnClickListener(this);
        ivTaskOpenClose.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);

        // Keeping mCallNum updated on every edit lets the call branch of onClick read a field
        // instead of the EditText.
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
        // Stored for the popups, dialog and adapters, which need a context after this point.
        activity = getActivity();

        // Category list with one fixed entry for the left list.
        List<String> numList = new ArrayList<>();
        numList.add("音乐任务");

        // Capacity 7 matches the seven labels added; the popup's click handler indexes this list
        // by position.
        mCycleList = new ArrayList<>(7);
        mCycleList.add("每天");
        mCycleList.add("N天");
        mCycleList.add("每小时");
        mCycleList.add("N小时");
        mCycleList.add("N分钟");
        mCycleList.add("每周");
        mCycleList.add("每月");

        // Seven labels, read back by position in the week popup's click handler.
        mWeekList = new ArrayList<>(7);
        mWeekList.add("周一");
        mWeekList.add("周二");
        mWeekList.add("周三");
        mWeekList.add("周四");
        mWeekList.add("周五");
        mWeekList.add("周六");
        mWeekList.add("周日");

        lvTask.setAdapter(new QuickAdapter<String>(getActivity(), R.layout.item_list_task, numList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_broadcast_task_name, item);
            }
        });

        // Marks the only category row as checked; setItemChecked has an effect only when the list
        // has a choice mode, which the layout must provide.
        lvTask.setItemChecked(0, true);

        // Binds one task row; the list starts empty and is filled by requestTaskList.
        lvTaskInfo.setAdapter(mTaskListAdapter = new QuickAdapter<BroadcastTaskInfo.ListBean>(getActivity(), R.layout.item_list_task_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, BroadcastTaskInfo.ListBean item) {
                if (!TextUtils.isEmpty(item.u_id)) {
                    // Several extension ids separated by commas are shown in list form, so "3,7"
                    // becomes "[3, 7]"; a single id is shown unchanged, and an empty one leaves
                    // the field untouched.
                    helper.setText(R.id.tv_sip_number, item.u_id.contains(",") ? Arrays.asList(item.u_id.split(",")).toString() : item.u_id);
                }
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_time, item.ctime);
                // shuffle 0 shows ordered playback and any other value random; status 1 shows
                // enabled and any other value disabled.
                helper.setText(R.id.tv_play_mode, item.shuffle == 0 ? "顺序播放" : "随机播放");
                helper.setText(R.id.tv_audio_file_name, item.audio);
                helper.setText(R.id.tv_task_status, item.status == 1 ? "启用" : "停用");

                // Position captured at bind time so the listener below knows which row its box
                // belongs to.
                int position = helper.getPosition();
                AppCompatCheckBox cbTask = helper.getView(R.id.cb_task);
                // Ticking a row's box turns into selecting that row. clearChoices empties the
                // list's checked state, so getCheckedItemPosition returns INVALID_POSITION, which
                // equals no row position. The box is then unticked, which re-enters this listener
                // with isChecked false and only clears choices again, and finally the row becomes
                // the single checked item.
                cbTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    lvTaskInfo.clearChoices();
                    int checkedItemPosition = lvTaskInfo.getCheckedItemPosition();

                    if (isChecked && checkedItemPosition != position) {
                        cbTask.setChecked(false);
                        lvTaskInfo.setItemChecked(position, true);
                    }
                });
            }
        });

        // When scrolling stops with the last visible row at or past count minus 2, for example row
        // index 8 of a 10-row list, the next page is requested unless the adapter already holds
        // mTotalCount rows. The page counter is incremented before the call.
        lvTaskInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {

                        // 当前已加载条目等于总条目数时，停止分页加载
                        if (mTaskListAdapter.getDataList().size() == mTotalCount) {
                            LogUtils.iTag(TAG, "onScrollStateChanged: 数据已加载完毕。");
                            return;
                        }

                        //加载更多功能的代码
                        requestTaskList(++mCurrentPage, true);
                    }
                }
            }

            // No per-frame work is needed; loading reacts only to scroll-state changes.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // 系统准备就绪后，默认设置第1项选中
        lvTaskInfo.setItemChecked(0, true);

        // 初始化列表数据
        mCurrentPage = 1;
        // Runs after row 0 is marked checked, so once the first page arrives the action buttons
        // already target the top task. The extension and audio requests below are sent right after
        // without waiting, and their responses may arrive in any order.
        requestTaskList(1, false);

        /* 获取本地SIP分机号码 */
        requestSIPNumbers();

        /* 获取音频列表(服务器内) */
        requestAudioList();
    }

    /* 获取音频列表(服务器内) */
    private void requestAudioList() {
        // Posts method=audio with the saved token header. The callback hands over the payload as a
        // generic object, so it is turned back into JSON and parsed again as a list of AudioInfo;
        // a null parse keeps the previous list.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "audio")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object data) {
                        // Logs the payload as JSON before parsing.
                        LogUtils.iTag(TAG, "requestAudioList: " + GsonUtil.toJson(data));
                        // 用集合或数组泛型对应的是字符串数组才会返回数组
                        List<AudioInfo> audioInfos = GsonUtil.fromJson(GsonUtil.toJson(data), new TypeToken<List<AudioInfo>>() {
                        });
                        if (audioInfos == null) {
                            return;
                        }
                        // Replaces the field rather than the contents of an existing adapter, so
                        // only dialogs opened after this point show the new audio list.
                        mAudioList = audioInfos;
                    }
                });
    }

    /* 获取本地SIP分机号码 */
    private void requestSIPNumbers() {
        // Same request shape as the audio list but with method=extension; the parsed SipNumInfo
        // list feeds the extension grid of the next dialog opened.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "extension")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object data) {

                        LogUtils.iTag(TAG, "requestSIPNumbers: " + GsonUtil.toJson(data));

                        // 用集合或数组泛型对应的是字符串数组才会返回数组
                        List<SipNumInfo> sipNumInfos = GsonUtil.fromJson(GsonUtil.toJson(data), new TypeToken<List<SipNumInfo>>() {
                        });
                        // A null parse keeps whatever extension list was loaded before.
                        if (sipNumInfos == null) {
                            return;
                        }
                        mSipNumList = sipNumInfos;
                    }
                });
    }

    /* 请求任务列表 */
    private void requestTaskList(int currentPage, boolean loadMore) {
        // Posts method=list with page and limit as strings, for example page "2" and limit "10"
        // when loading more. loadMore chooses between appending to and replacing the adapter rows.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "list")
                .addParam("page", "" + currentPage)
                .addParam("limit", "" + mPageSize)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // The base handling in JsonResultCallback runs first, before the page
                        // counter is adjusted.
                        super.onError(call, response, e, id);
                        // A failed next page is asked for again at the next stop near the end.
                        if (loadMore) {
                            mCurrentPage--;
                        }
                    }

                    @Override
                    public void parseJsonData(Object data) {

                        // Logs the raw payload before parsing.
                        LogUtils.iTag(TAG, "requestTaskList: " + data.toString());

                        // Same round trip as the other requests: the generic payload is serialized
                        // again and parsed as BroadcastTaskInfo.
                        BroadcastTaskInfo taskInfo = GsonUtil.fromJson(GsonUtil.toJson(data), BroadcastTaskInfo.class);
                        if (taskInfo == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        // 保存总条目数
                        mTotalCount = taskInfo.count;

                        // The total is stored before this check, so a response carrying a count
                        // but no list still updates mTotalCount.
                        List<BroadcastTaskInfo.ListBean> taskList = taskInfo.list;
                        if (taskList == null) {
                            return;
                        }
                        // A page 1 response replaces every row, which the refreshes after submit,
                        // delete and enable/disable rely on; later pages append.
                        if (loadMore) {
                            mTaskListAdapter.addAll(taskList);
                        } else {
                            mTaskListAdapter.set(taskList);
                        }
                    }
                });
    }

    /**
     * Single handler for the fragment's buttons and for the dialog views that showTaskDialog
     * registers: confirm, close, and the cycle and week labels. Most branches drop clicks that
     * FastClickUtils reports as too quick, and every branch that acts on an existing task first
     * requires a non-empty list and a checked row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dials only when a number is typed, a local SIP number is stored, the linphone Core
            // exists and it has no current call. With a call already active or no core, the click
            // does nothing and shows no message.
            case R.id.btn_local_call_out: // 本地呼叫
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
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        // The typed number is passed as both arguments of newOutgoingCall.
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }

                break;
            // The dialog stays open while the submit runs; requestSubmitTask closes it only after
            // a successful response.
            case R.id.btn_confirm: // 确定
                if (FastClickUtils.isFastClick()) return;
                requestSubmitTask();
                break;
            // Any open dialog is closed first because mTaskDialog is about to be replaced; add
            // mode then clears the form fields inside showTaskDialog.
            case R.id.iv_broadcast_task_add: // 添加
                if (FastClickUtils.isFastClick()) return;
                dismissDialog();
                mEdit = false;
                showTaskDialog(false, null);
                break;
            // Passes both the task id and its row position; the position lets requestDeleteTask
            // drop that row from the adapter after the server confirms.
            case R.id.iv_broadcast_task_delete: // 删除

                if (FastClickUtils.isFastClick()) return;

                // An empty list has no task to act on, so the click is ignored without a message.
                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                // ListView reports INVALID_POSITION when no row is checked, which turns into a
                // prompt to pick a task.
                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }

                requestDeleteTask(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id,
                        lvTaskInfo.getCheckedItemPosition());

                break;
            // Opens the dialog prefilled from the checked row's bean; mEdit set to true makes
            // requestSubmitTask send an id.
            case R.id.iv_broadcast_task_edit: // 编辑

                if (FastClickUtils.isFastClick()) return;

                List<BroadcastTaskInfo.ListBean> dataList = mTaskListAdapter.getDataList();
                if (dataList.size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }

                dismissDialog();
                mEdit = true;
                // The bean passed here only prefills the form; the id sent on submit is read from
                // the checked row again when confirm is pressed.
                showTaskDialog(true, dataList.get(lvTaskInfo.getCheckedItemPosition()));

                break;
            // Closes the form without submitting; typed values stay in their fields until the next
            // add clears them.
            case R.id.iv_close: // 任务关闭
                if (FastClickUtils.isFastClick()) return;
                dismissDialog();
                break;
            // Sends method "play" for the checked task through requestStartOrStopTask.
            case R.id.iv_start_task: // 任务开始
                if (FastClickUtils.isFastClick()) return;

                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }
                requestStartOrStopTask(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, "play");
                break;
            // Same target checks as start, with "pause" as the method.
            case R.id.iv_stop_task: // 任务停止
                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }
                requestStartOrStopTask(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, "pause");
                break;
            // Only the id is sent with method=status, no target status; a successful response
            // reloads page 1 so the status column shows the server's new value.
            case R.id.iv_task_open_or_close: // 任务启动与停用切换

                if (FastClickUtils.isFastClick()) return;

                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }
                requestTaskOpenOrClose(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id);
                break;
            // Steps the checked task's volume up by one level within -4..4. Example: a row with
            // volume 3 and no cache entry caches 3, computes 4 and requests 4; after success the
            // cache holds 4, so the next press computes 5, clamps it to 4 and requests 4 again. If
            // the request fails the cache stays at 3 and the next press again requests 4.
            case R.id.iv_volume_add: // 音量加

                if (FastClickUtils.isFastClick()) return;

                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }

                // 取缓存的音量值，没有缓存时取任务自带的音量并缓存
                int currentVolume = mVolumeArray.get(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, Integer.MIN_VALUE);
                // Integer.MIN_VALUE marks "no cached entry", because 0 is itself a valid level.
                if (currentVolume == Integer.MIN_VALUE) {
                    currentVolume = mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).volume;
                    mVolumeArray.put(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, currentVolume);
                }
                // 音量增大
                currentVolume = currentVolume + 1;

                // 音量上限制
                if (currentVolume > 4) {
                    // Clamped to the top level, so a press at 4 repeats a request for 4 instead of
                    // showing a limit message.
                    currentVolume = 4;
                }

                requestAdjustVolume(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, currentVolume);

                break;
            // Mirror of volume up: a cached -4 becomes -5, is clamped to -4, and -4 is requested
            // again.
            case R.id.iv_volume_reduce: // 音量减

                if (FastClickUtils.isFastClick()) return;

                if (mTaskListAdapter.getDataList().size() == 0) {
                    return;
                }

                if (lvTaskInfo.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择任务！");
                    return;
                }

                // 取缓存的音量值，没有缓存时取任务自带的音量并缓存
                int currentVolume2 = mVolumeArray.get(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, Integer.MIN_VALUE);
                // Same sentinel check as volume up, seeding the cache from the row's volume on the
                // first press.
                if (currentVolume2 == Integer.MIN_VALUE) {
                    currentVolume2 = mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).volume;
                    mVolumeArray.put(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, currentVolume2);
                }

                // 音量减小
                currentVolume2 = currentVolume2 - 1;

                // 音量下限制
                if (currentVolume2 < -4) {
                    currentVolume2 = -4;
                }

                requestAdjustVolume(mTaskListAdapter.getDataList().get(lvTaskInfo.getCheckedItemPosition()).id, currentVolume2);

                break;

            // These two labels are registered in showTaskDialog, so this branch and the week
            // branch are reachable only while a dialog is open.
            case R.id.tv_chose_execution_cycle: // 选择执行周期

                if (FastClickUtils.isFastClick()) return;

                showChoseExecutionCyclePop();
                break;
            case R.id.tv_chose_execution_cycle_week: // 选择星期

                if (FastClickUtils.isFastClick()) return;
                showChoseExecutionWeekPop();
                break;
            default:
                break;
        }
    }

    /* 启用/禁用任务 */
    private void requestTaskOpenOrClose(int id) {

        /* 弹出等待框 */
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        // Shows a wait dialog 260dp wide before posting method=status with the task id; the width
        // is applied after show.
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LogUtils.i(TAG, "requestTaskOpenOrClose: " + "id=" + id);
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "status")
                .addParam("id", String.valueOf(id))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // This log runs even after detachment, when nothing else in the callback
                        // does.
                        LogUtils.eTag(TAG, "requestTaskOpenOrClose onError: " + e.toString());

                        // Once the fragment is detached the callback returns before any toast or
                        // dialog work.
                        if (isDetached()) return;

                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (isDetached()) return;

                        // The wait dialog is dismissed before parsing, so every later branch
                        // leaves it closed.
                        waitDialog.dismiss();
                        JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                        if (result == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        // Any code other than 200 counts as failure; the server message is shown
                        // when present, otherwise a fixed text.
                        if (result.code != 200) {
                            ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "执行失败！");
                            return;
                        }
                        ToastUtils.showShort("执行成功！");

                        // 操作成功后，需要刷新列表
                        mCurrentPage = 1;
                        // Reloading from page 1 replaces every page loaded so far.
                        requestTaskList(mCurrentPage, false);
                    }
                });
    }

    /* 提交任务表单（添加或编辑） */
    private void requestSubmitTask() {

        /* 添加或编辑任务，校验必填项 */
        if (TextUtils.isEmpty(mTaskName)) {
            // Checks run in a fixed order and stop at the first empty value with one toast: name,
            // duration, interval, cycle, the week for weekly, then the day, hour and minute inputs
            // the chosen cycle needs, then at least one ticked extension and one ticked audio
            // file.
            ToastUtils.showShort("请填写任务名称！");
            return;
        }

        if (TextUtils.isEmpty(mPlayDuration)) {
            ToastUtils.showShort("请填写播放时长！");
            return;
        }

        if (TextUtils.isEmpty(mPlayInterval)) {
            ToastUtils.showShort("请填写播放间隔时间！");
            return;
        }

        // The cycle is identified by its visible label text, the same strings as mCycleList.
        String executionCycle = tvExecutionCycle.getText().toString();
        if (TextUtils.isEmpty(executionCycle)) {
            ToastUtils.showShort("请选择执行周期！");
            return;
        }

        String executionWeek = tvExecutionWeek.getText().toString();
        if (executionCycle.equals("每周")) {
            if (TextUtils.isEmpty(executionWeek)) {
                ToastUtils.showShort("请选择星期！");
                return;
            }
        }

        // Inputs required per cycle: daily and every-N-hours need hour and minute; hourly and
        // every-N-minutes need minute; weekly needs hour and minute; monthly and every-N-days need
        // day, hour and minute.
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

        // Builds a comma-joined list of the ticked extensions' ids; positions 0 and 2 ticked with
        // ids 5 and 9 give "5,9". The loop reads keys 0 to size-1 with get, which lines up with
        // positions because the adapter constructor puts one key for each position.
        StringBuilder uId = new StringBuilder();
        SparseBooleanArray selectSipMap = mSipNumAdapter.getSelectMap();

        // 最后一个勾选的分机位置
        int checkedItemPosition = -1;

        // 遍历已选中的
        for (int i = 0; i < selectSipMap.size(); i++) {
            if (selectSipMap.get(i)) {

                // 取i索引对应的id
                String sipId = mSipNumAdapter.getDataList().get(i).id + "";
                LogUtils.iTag(TAG, "遍历勾选的ID: id=" + sipId);

                if (uId.length() > 0) {
                    uId.append(",");
                }
                uId.append(sipId);
                // Records that at least one extension is ticked; -1 after the loop means none.
                checkedItemPosition = i;
            }
        }

        LogUtils.iTag(TAG, "requestSubmitTask: selectSipMap=" + selectSipMap.toString());

        if (checkedItemPosition == -1) {
            ToastUtils.showShort("请选择分机号码！");
            return;
        }

        // Same walk over the audio grid, but joining file names rather than ids, for example
        // "a.mp3,b.mp3".
        StringBuilder uFileName = new StringBuilder();
        SparseBooleanArray selectAudioMap = mAudioNameAdapter.getSelectMap();
        // 最后一个勾选的音频位置
        int checkedAudioPosition = -1;
        // 遍历已选中的
        for (int i = 0; i < selectAudioMap.size(); i++) {
            if (selectAudioMap.get(i)) {

                // 取i索引对应的音频名称
                String audioName = mAudioNameAdapter.getDataList().get(i).name;
                LogUtils.iTag(TAG, "遍历勾选的音频: name=" + audioName);

                if (uFileName.length() > 0) {
                    uFileName.append(",");
                }
                uFileName.append(audioName);
                checkedAudioPosition = i;
            }
        }

        LogUtils.iTag(TAG, "requestSubmitTask: selectAudioMap=" + selectAudioMap.toString());

        if (checkedAudioPosition == -1) {
            ToastUtils.showShort("请选择音频！");
            return;
        }

        // Maps seek bar progress to the nine server levels: 0 gives -4, 1-13 give -3, 14-25 give
        // -2, 26-38 give -1, 39-50 give 0, 51-63 give 1, 64-75 give 2, 76-88 give 3 and 89-100
        // give 4. Progress 60 falls in 51-63 and sends "1"; a progress outside 0..100 keeps "0".
        int progress = volumeSeekBar.getProgress();

        String volume = "0";
        if (progress == 0) {
            // 进度为0，对应音量表是-4
            volume = "-4";
        } else if (progress > 0 && progress <= 13) {
            volume = "-3";
        } else if (progress > 13 && progress <= 25) {
            volume = "-2";
        } else if (progress > 25 && progress <= 38) {
            volume = "-1";
        } else if (progress > 38 && progress <= 50) {
            volume = "0";
        } else if (progress > 50 && progress <= 63) {
            volume = "1";
        } else if (progress > 63 && progress <= 75) {
            volume = "2";
        } else if (progress > 75 && progress <= 88) {
            volume = "3";
        } else if (progress > 88 && progress <= 100) {
            volume = "4";
        }


        // Turns the cycle label into the server code, with "day" as the value when no label
        // matches. The single day input goes out as "days" for every-N-days and as "day" for
        // monthly.
        String cycle = "day";
        String weekParam = "";
        String dayParam = "";
        String daysParam = "";
        switch (executionCycle) {
            case "每天":
                cycle = "day";
                break;
            case "N天":
                cycle = "day-n";
                daysParam = mExecutionDay;
                break;
            case "每小时":
                cycle = "hour";
                break;
            case "N小时":
                cycle = "hour-n";
                break;
            case "N分钟":
                cycle = "minute-n";
                break;
            case "每周":
                cycle = "week";
                break;
            case "每月":
                cycle = "month";
                dayParam = mExecutionDay;
                break;
        }


        // 星期参数只在每周执行时传递
        if (executionCycle.equals("每周")) {
            // Week codes count from Sunday as 0 through Saturday as 6, unlike mWeekList, which
            // starts at Monday.
            switch (executionWeek) {
                case "周日":
                    weekParam = "0";
                    break;
                case "周一":
                    weekParam = "1";
                    break;
                case "周二":
                    weekParam = "2";
                    break;
                case "周三":
                    weekParam = "3";
                    break;
                case "周四":
                    weekParam = "4";
                    break;
                case "周五":
                    weekParam = "5";
                    break;
                case "周六":
                    weekParam = "6";
                    break;
            }
        }

        // 根据当前表格中选择了的值，获取选择了哪个任务，参数为表格中对应的ID值
        int id = -1;

        // The task id comes from the row checked when confirm is pressed; it stays -1 when no row
        // is checked or the position is past the end of the data.
        int checkedTaskPosition = lvTaskInfo.getCheckedItemPosition();
        LogUtils.iTag(TAG, "requestSubmitTask: checkedItemPosition=" + checkedTaskPosition);
        if (checkedTaskPosition != ListView.INVALID_POSITION) {
            List<BroadcastTaskInfo.ListBean> listBeans = mTaskListAdapter.getDataList();
            if (listBeans.size() > 0 && listBeans.size() > checkedTaskPosition) {
                id = mTaskListAdapter.getDataList().get(checkedTaskPosition).id;
            }
        }

        /* 构建请求参数 */
        Map<String, String> params = new HashMap<>();
        // Form sent as POST parameters; the optional keys week, day, days, hours and minutes are
        // added only when they hold text.
        params.put("method", "form");
        params.put("name", mTaskName); // 任务名称
        // An edit with no valid id is sent without "id", the same form as an add.
        if (mEdit && id != -1) { // 编辑
            params.put("id", String.valueOf(id));
        }
        params.put("u_id", uId.toString()); // 分机ID
        params.put("interval", mPlayInterval); // 播放间隔
        // Double channel sends "2" and anything else "1"; ordered playback sends shuffle "0",
        // otherwise "1"; continuous play and the enabled radio each send "1" when checked and "0"
        // otherwise.
        params.put("channels", rBtnDoubleChannel.isChecked() ? "2" : "1"); // 声道
        params.put("shuffle", rBtnOrder.isChecked() ? "0" : "1"); // 随机播放
        params.put("shoot", continuousPlay.isChecked() ? "1" : "0"); // 持续播放
        params.put("audio", uFileName.toString()); // 音频文件
        params.put("volume", volume); // 音量等级
        params.put("cycle", cycle); // 执行周期

        params.put("duration", mPlayDuration); // 播放时长
        if (!TextUtils.isEmpty(weekParam)) { // 每周几
            params.put("week", weekParam);
        }
        if (!TextUtils.isEmpty(dayParam)) { // 每月的几号
            params.put("day", dayParam);
        }
        if (!TextUtils.isEmpty(daysParam)) { // 间隔天数
            params.put("days", daysParam);
        }
        // Hour and minute are sent whenever the inputs hold text, even under a cycle whose popup
        // choice hid those fields, because hidden inputs keep their last values.
        if (!TextUtils.isEmpty(mExecutionHour)) { // 小时
            params.put("hours", mExecutionHour);
        }
        if (!TextUtils.isEmpty(mExecutionMinute)) { // 分钟
            params.put("minutes", mExecutionMinute);
        }

        params.put("status", rbtnOpen.isChecked() ? "1" : "0"); // 任务状态

        LogUtils.iTag(TAG, "requestSubmitTask: 请求参数：\n" + params.toString());

        /* 弹出等待框 */
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在提交...");
        // Wait dialog shown before the post; both callbacks close it unless the fragment has been
        // detached.
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(params)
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
                        LogUtils.iTag(TAG, "requestSubmitTask: " + response);

                        if (isDetached()) return;

                        waitDialog.dismiss();
                        // The body is parsed here directly as a JsonResult, with code 200 as the
                        // only success value.
                        JsonResult result = GsonUtil.fromJson(response, JsonResult.class);
                        if (result == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (result.code != 200) {
                            ToastUtils.showShort(!TextUtils.isEmpty(result.msg) ? result.msg : "提交失败！");
                            return;
                        }
                        // The form closes only on success, so after an error the user can correct
                        // it and press confirm again.
                        dismissDialog();
                        ToastUtils.showShort("提交成功！");

                        // 操作成功后，需要刷新列表
                        mCurrentPage = 1;
                        requestTaskList(mCurrentPage, false);
                    }
                });
    }

    /* 删除任务 */
    private void requestDeleteTask(int id, int position) {

        // An id of -1 is rejected before any wait dialog or request.
        if (id == -1) {
            ToastUtils.showShort("任务Id值为-1");
            LogUtils.iTag(TAG, "requestDeleteTask: taskId == -1, return.");
            return;
        }

        /* 弹出等待框 */
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Posts method=delete with the task id.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "delete")
                .addParam("id", "" + id) // 任务ID
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        LogUtils.eTag(TAG, "requestDeleteTask onError: " + e.toString());

                        if (isDetached()) return;

                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.iTag(TAG, "requestDeleteTask: " + response);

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

                        // Removes the row at the position captured at click time, then reloads
                        // from page 1, so the total and the later pages match the server again.
                        mTaskListAdapter.remove(position);
                        // Clears the checked row, so task actions ask for a selection until the
                        // user picks a row again.
                        lvTaskInfo.clearChoices();
                        mCurrentPage = 1;
                        requestTaskList(mCurrentPage, false);

                        ToastUtils.showShort("刪除成功！");
                    }
                });
    }

    /* 选择周 */
    private void showChoseExecutionWeekPop() {
        // Each open inflates a new popup listing mWeekList; picking a day closes it and writes the
        // label into tvExecutionWeek, which requestSubmitTask reads back.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = view.findViewById(R.id.lv_date);

        lvDate.setAdapter(new QuickAdapter<String>(getContext(), R.layout.item_chose_date, mWeekList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_date, item);
            }
        });

        // The clicked position indexes mWeekList directly, since the popup's adapter shows that
        // same list.
        lvDate.setOnItemClickListener((parent, itemView, position, id) -> {
            mWeekPop.dismiss();
            tvExecutionWeek.setText(mWeekList.get(position));
        });

        // Popup size comes from dimension resources read through the activity.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px120);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);
        mWeekPop = new PopupWindow(view, width, height);
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the popup or the back key close it.
        mWeekPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mWeekPop.setFocusable(true);
        mWeekPop.setOutsideTouchable(true);
        // Anchored below the week label.
        mWeekPop.showAsDropDown(tvExecutionWeek);
    }

    /* 选择周期 */
    private void showChoseExecutionCyclePop() {

        // Each open inflates a new popup listing mCycleList. Picking a label closes it, writes the
        // label into tvExecutionCycle and shows only the inputs that cycle uses, the same sets
        // requestSubmitTask checks: week for weekly, day for every-N-days and monthly, hour for
        // all but hourly and every-N-minutes, and minute for all.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = view.findViewById(R.id.lv_date);

        lvDate.setAdapter(new QuickAdapter<String>(getContext(), R.layout.item_chose_date, mCycleList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_date, item);
            }
        });

        lvDate.setOnItemClickListener((parent, itemView, position, id) -> {
            mExecutionCyclePop.dismiss();
            String cycle = mCycleList.get(position);
            tvExecutionCycle.setText(cycle);

            switch (cycle) {
                case "每天":
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "N天":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "每小时":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "N小时":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "N分钟":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "每周":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "每月":
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });

        int width = activity.getResources().getDimensionPixelSize(R.dimen.px130);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);
        mExecutionCyclePop = new PopupWindow(view, width, height);
        mExecutionCyclePop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mExecutionCyclePop.setFocusable(true);
        mExecutionCyclePop.setOutsideTouchable(true);
        // The popup drops below the cycle label when that is visible, otherwise below the week
        // label.
        if (tvExecutionCycle.getVisibility() == View.VISIBLE) {
            mExecutionCyclePop.showAsDropDown(tvExecutionCycle);
        } else {
            mExecutionCyclePop.showAsDropDown(tvExecutionWeek);
        }
    }

    /* 音量调节 */
    private void requestAdjustVolume(int taskId, int volume) {

        // Rejects id -1 and levels outside -4..4 before any dialog or request.
        if (taskId == -1) {
            ToastUtils.showShort("任务Id值为-1");
            LogUtils.iTag(TAG, "requestAdjustVolume: taskId == -1, return.");
            return;
        }

        // 音量等级区间为(-4 ~ 4)
        if (volume > 4) {
            ToastUtils.showShort("当前已经是最大音量！");
            return;
        }

        if (volume < -4) {
            ToastUtils.showShort("当前已经是最小音量！");
            return;
        }

        /* 弹出等待框 */
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Posts method=volume with the task id and the new level.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "volume")
                .addParam("id", "" + taskId) // 任务ID
                .addParam("volume", "" + volume)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        LogUtils.eTag(TAG, "requestStartTask onError: " + e.toString());

                        if (isDetached()) return;

                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.iTag(TAG, "requestStartOrStopTask: " + "[taskId=" + taskId + ", volume=" + volume + "]" + "\n" + response);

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

                        // The cache is updated only after the server accepts, so the next press
                        // steps from the confirmed level.
                        mVolumeArray.put(taskId, volume);

                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /* 开始或停止任务 */
    private void requestStartOrStopTask(int taskId, String method) {

        // Same guard and wait dialog as the other actions; method is "play" or "pause" as passed
        // by onClick.
        if (taskId == -1) {
            ToastUtils.showShort("任务Id值为-1");
            LogUtils.iTag(TAG, "requestStartTask: taskId == -1, return.");
            return;
        }

        /* 弹出等待框 */
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_BROADCAST_TASK)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", method)
                .addParam("id", "" + taskId) // 任务ID
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        LogUtils.eTag(TAG, "requestStartTask onError: " + e.toString());

                        if (isDetached()) return;

                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.iTag(TAG, "requestStartOrStopTask: " + response);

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
                        // No list reload follows here, unlike enabling or disabling.
                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /* 添加 和 编辑 任务弹框 */
    private void showTaskDialog(boolean edit, BroadcastTaskInfo.ListBean bean) {

        // Each call inflates a fresh form and rebinds the shared widget fields to it, so
        // requestSubmitTask and the cycle popup act on the latest dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_broadcast_info, null);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        EditText etTaskName = view.findViewById(R.id.et_task_name); // 任务名称
        EditText etPlayDuration = view.findViewById(R.id.et_play_duration); // 持续时长
        EditText etPlayInterval = view.findViewById(R.id.et_play_interval); // 播放间隔

        rBtnOrder = view.findViewById(R.id.rbtn_play_in_oder); // 播放方式
        rBtnRandom = view.findViewById(R.id.rbtn_play_random);
        rBtnSingleChannel = view.findViewById(R.id.rbtn_sound_channel_single);
        rBtnDoubleChannel = view.findViewById(R.id.rbtn_sound_channel_double);
        continuousPlay = view.findViewById(R.id.cb_continuous_play);
        volumeSeekBar = view.findViewById(R.id.seek_bar_volume);

        rbtnOpen = view.findViewById(R.id.rbtn_status_open);
        rbtnClose = view.findViewById(R.id.rbtn_status_close);

        tvExecutionCycle = view.findViewById(R.id.tv_chose_execution_cycle);
        tvExecutionWeek = view.findViewById(R.id.tv_chose_execution_cycle_week);
        tvCycleDayTip = view.findViewById(R.id.tv_execution_cycle_day);
        tvCycleHourTip = view.findViewById(R.id.tv_execution_cycle_hour);
        tvCycleMinuteTip = view.findViewById(R.id.tv_execution_cycle_minute);

        etExecutionDay = view.findViewById(R.id.et_execution_cycle_day); // 天数
        etExecutionHour = view.findViewById(R.id.et_execution_cycle_hour); // 小时
        etExecutionMinute = view.findViewById(R.id.et_execution_cycle_minute); // 分钟

        // These clicks go to onClick, which opens the cycle and week popups.
        tvExecutionCycle.setOnClickListener(this); // 选择执行周期
        tvExecutionWeek.setOnClickListener(this); // 选择星期

        ivClose.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        tvTitle.setText(edit ? "编辑" : "添加");

        // Watchers are attached before the prefill below, so each setText in edit mode also copies
        // the bean's values into mTaskName and the other fields.
        etTaskName.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mTaskName = s.toString().trim();
            }
        });

        etPlayDuration.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mPlayDuration = s.toString().trim();
            }
        });

        etPlayInterval.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mPlayInterval = s.toString().trim();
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

        // Add mode resets the fields directly and clears the cycle label and inputs, whose
        // watchers store the same empty values. Edit mode skips this, so a field that the bean's
        // cycle does not fill keeps whatever an earlier dialog left in it.
        if (!edit) { // 添加操作，需要清空数据
            mTaskName = "";
            mPlayDuration = "";
            mPlayInterval = "";
            mExecutionDay = "";
            mExecutionHour = "";
            mExecutionMinute = "";
            tvExecutionCycle.setText("");
            etExecutionDay.setText("");
            etExecutionHour.setText("");
            etExecutionMinute.setText("");
        }

        if (bean != null) {
            etTaskName.setText(bean.name);

            // 设置光标位置
            if (!TextUtils.isEmpty(bean.name)) {
                // Puts the cursor after the prefilled name.
                etTaskName.setSelection(bean.name.length());
            }

            // Numbers become text by concatenation; the watchers then store them as the duration
            // and interval strings.
            etPlayDuration.setText(bean.duration + "");
            etPlayInterval.setText(bean.interval + "");

            // Radio states follow the codes: shuffle 0 or 1, channels 1 or 2, status 1 or 0; a
            // value outside these leaves both buttons of the pair unchecked.
            rBtnOrder.setChecked(bean.shuffle == 0);
            rBtnRandom.setChecked(bean.shuffle == 1);

            rBtnSingleChannel.setChecked(bean.channels == 1);
            rBtnDoubleChannel.setChecked(bean.channels == 2);

            rbtnOpen.setChecked(bean.status == 1);
            rbtnClose.setChecked(bean.status == 0);

            continuousPlay.setChecked(bean.shoot == 1);

            // 0 ~ 100 的取值范围是要求，默认值存在偏差值，需要取近似值
            float seekbarProgress = 0;
            // Maps a level to a slider position in steps of 12.5. Math.round turns 12.5, 37.5,
            // 62.5 and 87.5 into 13, 38, 63 and 88, each inside the band requestSubmitTask maps
            // back to the same level, so an untouched slider resubmits the task's volume. A level
            // outside -4..4 leaves 0, which submits as -4.
            switch (bean.volume) {
                case -4: // 0
                    seekbarProgress = 0f;
                    break;
                case -3: // 12.5
                    seekbarProgress = 12.5f;
                    break;
                case -2: // 25
                    seekbarProgress = 25f;
                    break;
                case -1: // 37.5
                    seekbarProgress = 37.5f;
                    break;
                case 0: // 50
                    seekbarProgress = 50f;
                    break;
                case 1: // 62.5
                    seekbarProgress = 62.5f;
                    break;
                case 2: // 75
                    seekbarProgress = 75f;
                    break;
                case 3: // 87.5
                    seekbarProgress = 87.5f;
                    break;
                case 4: // 100
                    seekbarProgress = 100f;
                    break;
            }

            volumeSeekBar.setProgress(Math.round(seekbarProgress));

            String cycle = bean.cycle;

            // Reverse of requestSubmitTask's cycle mapping: sets the label, fills the inputs the
            // cycle uses and shows only those views. bean.cycle must be non-null, since a switch
            // on a null String throws NullPointerException; an unknown code leaves the label and
            // inputs as they were.
            switch (cycle) {
                case "day": // 天循环

                    tvExecutionCycle.setText("每天");
                    etExecutionHour.setText(bean.hours + "");
                    etExecutionMinute.setText(bean.minutes + "");

                    tvExecutionWeek.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "day-n":

                    tvExecutionCycle.setText("N天");
                    etExecutionDay.setText(bean.days + "");
                    etExecutionHour.setText(bean.hours + "");
                    etExecutionMinute.setText(bean.minutes + "");

                    tvExecutionWeek.setVisibility(View.GONE);
                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.VISIBLE);
                    tvCycleDayTip.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);

                    break;

                case "month": // 月循环

                    tvExecutionCycle.setText("每月");
                    // Monthly reads bean.day while every-N-days reads bean.days, matching the two
                    // keys requestSubmitTask sends.
                    etExecutionDay.setText(bean.day + "");
                    etExecutionHour.setText(bean.hours + "");
                    etExecutionMinute.setText(bean.minutes + "");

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
                    // Server week code back to a label, from Sunday as 0 to Saturday as 6.
                    switch (bean.week) {
                        case 0:
                            tvExecutionWeek.setText("周日");
                            break;
                        case 1:
                            tvExecutionWeek.setText("周一");
                            break;
                        case 2:
                            tvExecutionWeek.setText("周二");
                            break;
                        case 3:
                            tvExecutionWeek.setText("周三");
                            break;
                        case 4:
                            tvExecutionWeek.setText("周四");
                            break;
                        case 5:
                            tvExecutionWeek.setText("周五");
                            break;
                        case 6:
                            tvExecutionWeek.setText("周六");
                            break;
                    }
                    etExecutionHour.setText(bean.hours + "");
                    etExecutionMinute.setText(bean.minutes + "");

                    tvExecutionWeek.setVisibility(View.VISIBLE);
                    etExecutionHour.setVisibility(View.VISIBLE);
                    tvCycleHourTip.setVisibility(View.VISIBLE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "hour":
                    tvExecutionCycle.setText("每小时");
                    etExecutionMinute.setText(bean.minutes + "");

                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "minute-n":
                    tvExecutionCycle.setText("N分钟");
                    etExecutionMinute.setText(bean.minutes + "");

                    tvExecutionCycle.setVisibility(View.VISIBLE);
                    tvExecutionWeek.setVisibility(View.GONE);
                    etExecutionHour.setVisibility(View.GONE);
                    tvCycleHourTip.setVisibility(View.GONE);
                    etExecutionDay.setVisibility(View.GONE);
                    tvCycleDayTip.setVisibility(View.GONE);
                    etExecutionMinute.setVisibility(View.VISIBLE);
                    tvCycleMinuteTip.setVisibility(View.VISIBLE);
                    break;
                case "hour-n":
                    tvExecutionCycle.setText("N小时");
                    etExecutionHour.setText(bean.hours + "");
                    etExecutionMinute.setText(bean.minutes + "");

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
        }

        /* SIP分机号码 */
        gvSip = view.findViewById(R.id.gv_sip);
        /* 音频文件 */
        gvAudio = view.findViewById(R.id.gv_audio);

        // Preselection comes from the bean's u_id. Tapping a cell flips its box and records the
        // new state at that position; the box's own listener in convert writes the same value, so
        // both paths agree.
        mSipNumAdapter = new SipNumAdapter(activity, mSipNumList, bean);
        gvSip.setAdapter(mSipNumAdapter);
        gvSip.setOnItemClickListener((parent, itemView, position, id) -> {
            AppCompatCheckBox cbSipNumber = itemView.findViewById(R.id.cb_sip_number);
            cbSipNumber.setChecked(!cbSipNumber.isChecked());
            mSipNumAdapter.getSelectMap().put(position, cbSipNumber.isChecked());
        });

        // Same wiring for the audio grid, preselected from the bean's audio names.
        mAudioNameAdapter = new AudioNameAdapter(activity, mAudioList, bean);
        gvAudio.setAdapter(mAudioNameAdapter);
        gvAudio.setOnItemClickListener((parent, itemView, position, id) -> {
            AppCompatCheckBox cbAudioFile = itemView.findViewById(R.id.cb_audio_file);
            cbAudioFile.setChecked(!cbAudioFile.isChecked());
            mAudioNameAdapter.getSelectMap().put(position, cbAudioFile.isChecked());
        });

        // Dialog size comes from dimension resources and is applied to the window after show.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px1500);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px860);

        mTaskDialog = new Dialog(activity, R.style.FusionDialog);
        mTaskDialog.setContentView(view);
        mTaskDialog.show();

        Window window = mTaskDialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /* 关闭任务弹框 */
    private void dismissDialog() {
        // Does nothing when no dialog has been built yet or the current one is already closed.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    /* 音频名称适配器 */
    private class AudioNameAdapter extends QuickAdapter<AudioInfo> {

        /**
         * Position-to-ticked map for the audio grid, seeded by the constructor, updated by box
         * changes and cell taps, and read by requestSubmitTask.
         */
        private SparseBooleanArray mSelectedMap = new SparseBooleanArray();

        /**
         * Puts one key per position. With no bean or an empty audio value each file starts
         * unticked; a comma list ticks files whose name appears in it, so "a.mp3,b.mp3" ticks
         * those two; a single name ticks only an exact match.
         */
        private AudioNameAdapter(Context context, List<AudioInfo> data, BroadcastTaskInfo.ListBean bean) {
            super(context, R.layout.item_grid_audio_file, data);
            for (int i = 0; i < data.size(); i++) {
                String audioName = data.get(i).name;

                if (bean == null || TextUtils.isEmpty(bean.audio)) {
                    mSelectedMap.put(i, false);
                }

                if (!(bean == null || TextUtils.isEmpty(bean.audio))) {
                    if (bean.audio.contains(",")) { // 多选
                        List<String> audio = Arrays.asList(bean.audio.split(","));
                        for (int j = 0; j < audio.size(); j++) {

                            String selectedName = audio.get(j);
                            if (!TextUtils.isEmpty(selectedName) && audio.contains(audioName)) {
                                mSelectedMap.put(i, true);
                            } else {
                                mSelectedMap.put(i, false);
                            }
                        }
                    } else { // 单选
                        mSelectedMap.put(i, audioName.equals(bean.audio));
                    }
                }
            }
        }

        @Override
        protected void convert(BaseAdapterHelper helper, AudioInfo item) {
            helper.setText(R.id.tv_audio_file_name, item.name);

            AppCompatCheckBox cb = helper.getView(R.id.cb_audio_file);
            // The box is set from the map by position, so ticks are restored when a cell is bound
            // again while the grid scrolls.
            cb.setChecked(mSelectedMap.get(helper.getPosition()));

            // Writes each box change back to the map under the cell's position.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mAudioNameAdapter.getSelectMap().put(helper.getPosition(), isChecked);
            });
        }

        /**
         * Returns the adapter's own map, so writes by callers change this adapter's selection.
         */
        private SparseBooleanArray getSelectMap() {
            return mSelectedMap;
        }
    }

    /* SIP号码适配器 */
    private class SipNumAdapter extends QuickAdapter<SipNumInfo> {

        /**
         * Same role as the audio map, for the extension grid.
         */
        private SparseBooleanArray mSelectedMap = new SparseBooleanArray();

        /**
         * Matches each entry's num, as text, against the bean's u_id: a comma list such as
         * "801,802" ticks the entries whose number is listed, a single value needs an exact match,
         * and no bean or an empty u_id leaves every entry unticked.
         */
        private SipNumAdapter(Context context, List<SipNumInfo> data, BroadcastTaskInfo.ListBean bean) {
            super(context, R.layout.item_grid_meeting_sip, data);
            for (int i = 0; i < data.size(); i++) {
                String sipNumber = data.get(i).num + "";

                if (bean == null || TextUtils.isEmpty(bean.u_id)) {
                    mSelectedMap.put(i, false);
                }

                if (!(bean == null || TextUtils.isEmpty(bean.u_id))) {
                    if (bean.u_id.contains(",")) { // 多选
                        List<String> selectedNumbers = Arrays.asList(bean.u_id.split(","));
                        for (int j = 0; j < selectedNumbers.size(); j++) {

                            String sipName = selectedNumbers.get(j);
                            if (!TextUtils.isEmpty(sipName) && selectedNumbers.contains(sipNumber)) {
                                mSelectedMap.put(i, true);
                            } else {
                                mSelectedMap.put(i, false);
                            }
                        }
                    } else { // 单选
                        mSelectedMap.put(i, sipNumber.equals(bean.u_id));
                    }
                }
            }
        }

        @Override
        protected void convert(BaseAdapterHelper helper, SipNumInfo item) {
            // Shows the extension number on the cell.
            helper.setText(R.id.tv_sip_number, item.num);
            AppCompatCheckBox cb = helper.getView(R.id.cb_sip_number);
            // Restores the box from the map by position, as in the audio grid.
            cb.setChecked(mSelectedMap.get(helper.getPosition()));

            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mSipNumAdapter.getSelectMap().put(helper.getPosition(), isChecked);
            });
        }

        /**
         * Returns the adapter's own map, which the grid's item click handler in showTaskDialog
         * also writes to.
         */
        private SparseBooleanArray getSelectMap() {
            return mSelectedMap;
        }
    }
}
