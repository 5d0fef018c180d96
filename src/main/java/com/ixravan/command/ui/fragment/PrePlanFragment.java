/*
 * Shows a paged, filterable list of pre-plans loaded from the server, with edit, delete and start
 * actions on each row and a dialog for adding or editing a plan. onActivityCreated builds the list
 * adapter, hooks paging to the scroll listener and sends the first audio-list and plan-list
 * requests. Each list request either replaces or appends rows depending on its loadMore flag. The
 * scroll listener, the search button and the network callbacks share mCurrentPage, mTotalCount,
 * mPlanType and mInputSearchStr. The dialog mirrors its inputs into fields through text watchers
 * and fills a SipNumAdapter, and requestSubmitPrePlan reads those fields and the adapter's
 * selection map to post the form; a separate input places an outgoing SIP call.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AudioInfo;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.PrePlanInfo;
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
 * @Description: 预案片段;
 */
public class PrePlanFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PrePlanFragment";
    private Activity activity;
    private ListView lvPrePlan;
    private QuickAdapter<PrePlanInfo.ListBean> mPlanListAdapter;
    private PopupWindow mChosePlanTypePop;
    /**
     * 1-based page of the last list request; every full reload resets it to 1, and scroll paging
     * moves it up by one.
     */
    private int mCurrentPage = 1;
    /**
     * Sent as the "limit" parameter of each list request.
     */
    private int mPageSize = 10;
    private TextView tvPlanType;
    private FrameLayout flChosePlanType;
    private ArrayList<String> planTypeData;
    private PopupWindow mChoseAudioPop;
    private Button btnAddPrePlan;
    /**
     * Search filter sent as play_type: "" means no filter, otherwise "1", "2" or "3" as set by the
     * type popup.
     */
    private String mPlanType;
    private String mInputSearchStr;
    private EditText etInput;
    private Button btnSearch;
    private Dialog mPlanInfoDialog;
    private TextView tvChosePlanType;
    private TextView tvChosePlanContent;
    private GridView gvSip;
    /**
     * Last SIP list received; a newly opened dialog starts its grid with it until its own request
     * returns.
     */
    private List<SipNumInfo> mSipNumList = new ArrayList<>();
    private EditText etPlanName;
    private EditText etTriggerNum;
    private EditText etExecuteDuration;
    private String mPlanName;
    private String mTriggerNum;
    private String mExecuteDuration;
    private List<AudioInfo> mAudioList = new ArrayList<>();
    private RadioButton rBtnAuto;
    private RadioButton rBtnManual;
    private RadioButton rBtnPickOpen;
    private RadioButton rBtnPickClose;
    /**
     * Empty when adding and the plan id as a string when editing; requestSubmitPrePlan sends "id"
     * only when it is non-empty.
     */
    private String mPlanId;
    private SipNumAdapter mSipNumAdapter;
    private EditText etInputCallNum;
    private Button btnCallOut;
    private String mCallNum;
    /**
     * Row count reported by the server; paging stops once the adapter holds this many rows.
     */
    private int mTotalCount;
    /**
     * Plan open in the dialog, or null when adding; type changes inside the dialog pass it on, so
     * the reloaded SIP grid keeps that plan's ticks.
     */
    private PrePlanInfo.ListBean mPrePlanBean;
    /**
     * Read once in onCreate; while it is empty, the call-out button refuses to dial.
     */
    private String mLocalNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number is read only here, so a value saved later is not seen until the fragment is
        // created again.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_pre_plan, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvPrePlan = view.findViewById(R.id.lv_pre_plan);
        tvPlanType = view.findViewById(R.id.tv_plan_type_value);
        etInput = view.findViewById(R.id.et_search_plan);
        btnSearch = view.findViewById(R.id.btn_search_plan);
        flChosePlanType = view.findViewById(R.id.fl_chose_plan_type);
        btnAddPrePlan = view.findViewById(R.id.btn_add_pre_plan);
        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);

        flChosePlanType.setOnClickListener(this);
        btnAddPrePlan.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);

        // The watchers copy the trimmed text into fields, so the click handlers read those fields
        // and not the views.
        etInput.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mInputSearchStr = s.toString().trim();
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
        activity = getActivity();
        // Each label here is also compared as a literal in onClick, showChosePlanTypePop and
        // requestSubmitPrePlan, so renaming one needs matching changes there.
        planTypeData = new ArrayList<>();
        planTypeData.add("音频");
        planTypeData.add("喊话");
        planTypeData.add("短信");

        mPlanListAdapter = new QuickAdapter<PrePlanInfo.ListBean>(activity, R.layout.item_list_pre_plan) {
            @Override
            protected void convert(BaseAdapterHelper helper, PrePlanInfo.ListBean item) {
                helper.setText(R.id.tv_plan_name, item.name);
                helper.setText(R.id.tv_trigger_sip, item.trigger);
                // A comma list is shown through List.toString, so "101,102" appears as "[101,
                // 102]", while a single value appears unchanged.
                helper.setText(R.id.tv_triggered_sip, item.triggered.contains(",") ?
                        Arrays.asList(item.triggered.split(",")).toString() : item.triggered);

                // close_type 0 shows 手动 and any other value shows 自动, in line with the "1"/"0"
                // that requestSubmitPrePlan sends from rBtnAuto.
                helper.setText(R.id.tv_close_type, item.close_type == 0 ? "手动" : "自动");

                TextView tvPlanType = helper.getView(R.id.tv_plan_type);
                // play_type 0 and 1 both show 音频, 2 shows 喊话 and 3 shows 短信.
                switch (item.play_type) {
                    case 0:
                    case 1:
                        tvPlanType.setText("音频");
                        break;
                    case 2:
                        tvPlanType.setText("喊话");
                        break;
                    case 3:
                        tvPlanType.setText("短信");
                        break;
                }

                // The row is stored in mPrePlanBean before the dialog opens, so a later type
                // change inside the dialog reloads SIP numbers with this plan's selection.
                helper.getView(R.id.btn_pre_plan_edit).setOnClickListener(v -> {
                    mPrePlanBean = item;
                    showPlanInfoDialog(true, item);
                });
                // The row position goes along, so a successful delete can drop that row locally
                // before the reload.
                helper.getView(R.id.btn_pre_plan_delete).setOnClickListener(v ->
                        requestDeletePrePlan(item.id, helper.getPosition()));
                helper.getView(R.id.btn_pre_plan_start).setOnClickListener(v ->
                        requestStartPrePlan(item.id));
            }
        };
        lvPrePlan.setAdapter(mPlanListAdapter);

        lvPrePlan.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with one of the last two rows visible;
                // for example, with 10 rows a last visible position of 8 or 9 meets the test
                // against 10 - 2 = 8.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                        // With a total of 23, pages 1 to 3 give 10 + 10 + 3 = 23 rows, and from
                        // then on stopping near the end sends no more requests.
                        if (mPlanListAdapter.getDataList().size() == mTotalCount) {
                            Log.d(TAG, "onScrollStateChanged: 数据已加载完毕。");
                            return;
                        }
                        // The page number is incremented before the request, so it points at the
                        // page being fetched. A failed request steps it back.
                        requestPrePlanList(++mCurrentPage,
                                true,
                                mInputSearchStr, mPlanType);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Audio entries are fetched up front because the content popup reads mAudioList and
        // refuses to open while it is empty.
        requestAudioList();
        // The filters are cleared so the first page loads unfiltered.
        mPlanType = "";
        mInputSearchStr = "";
        mCurrentPage = 1;
        requestPrePlanList(1, false, mInputSearchStr, mPlanType);
    }

    /**
     * 删除预案
     *
     * @param planId       预案ID
     * @param itemPosition 数据位置
     */
    private void requestDeletePrePlan(int planId, int itemPosition) {
        // Each action shows a blocking wait dialog whose width is set to 260dp after show(); the
        // callbacks below dismiss it.
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // POSTs method=delete with the plan id to the pre-plan endpoint, sending the stored token
        // as a header.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_PRE_PLAN)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "delete")
                .addParam("id", "" + planId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestDeletePrePlan onError: " + e.toString());
                        // Once the fragment is detached, the callbacks return before touching any
                        // toast or view.
                        if (isDetached()) {
                            return;
                        }
                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestDeleteTask: " + response);
                        if (isDetached()) {
                            return;
                        }
                        waitDialog.dismiss();
                        // A null parse result counts as bad data; any code other than 200 is a
                        // failure, and the server's msg is shown in preference to the default
                        // text.
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "刪除失败！" : jsonResult.msg);
                            return;
                        }

                        // itemPosition is the row's position when it was bound, so the removed row
                        // is the one at that index once the delete succeeds. The list is then
                        // fetched again from page 1, so the total and the later pages match the
                        // server and a row removed at a stale position comes back.
                        mPlanListAdapter.remove(itemPosition);
                        mCurrentPage = 1;
                        requestPrePlanList(1, false, mInputSearchStr, mPlanType);
                        ToastUtils.showShort("刪除成功！");
                    }
                });
    }


    /**
     * 执行预案
     *
     * @param planId 预案ID
     */
    private void requestStartPrePlan(int planId) {
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在执行...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Same request shape as delete but with method=play; success changes no rows, so the list
        // is not reloaded.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_PRE_PLAN)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play")
                .addParam("id", "" + planId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.e(TAG, "requestStartPrePlan onError: " + e.toString());
                        if (isDetached()) {
                            return;
                        }
                        ToastUtils.showShort("请求异常：" + e.toString());
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestStartPrePlan: " + response);
                        if (isDetached()) {
                            return;
                        }
                        waitDialog.dismiss();
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg);
                            return;
                        }

                        ToastUtils.showShort("执行成功！");
                    }
                });
    }

    /**
     * 请求sip号码；
     */
    private void requestSIPNumbers(String method, PrePlanInfo.ListBean bean) {
        // The method argument picks the source: "extension" for the 音频 and 喊话 types and
        // "addressBook" for 短信.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", method)
                .build()
                .execute(new JsonResultCallback() {

                    @Override
                    public void parseJsonData(Object data) {
                        Log.d(TAG, "requestSIPNumbers: " + GsonUtil.toJson(data));
                        // The untyped data is written back to JSON and parsed again with a
                        // TypeToken to get a typed list.
                        List<SipNumInfo> sipNumList = GsonUtil.fromJson(GsonUtil.toJson(data),
                                new TypeToken<List<SipNumInfo>>() {
                                }
                        );
                        if (sipNumList == null) {
                            return;
                        }
                        mSipNumList = sipNumList;

                        // gvSip is null until the first dialog is shown; after that it points at
                        // the grid of the dialog most recently opened, which gets a fresh adapter
                        // seeded from bean.
                        if (gvSip != null) {
                            gvSip.setAdapter(mSipNumAdapter = new SipNumAdapter(activity, sipNumList, bean));
                        }
                    }

                });
    }

    /**
     * 获取音频列表
     */
    private void requestAudioList() {
        // Loads the audio entries whose names fill the content popup, and replaces mAudioList only
        // when the parse succeeds.
        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "audio")
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void parseJsonData(Object data) {
                        Log.d(TAG, "requestAudioList: " + GsonUtil.toJson(data));
                        List<AudioInfo> audioList = GsonUtil.fromJson(GsonUtil.toJson(data),
                                new TypeToken<List<AudioInfo>>() {
                                }
                        );
                        if (audioList == null) {
                            return;
                        }
                        mAudioList = audioList;
                    }
                });
    }

    /**
     * 获取预案列表
     */
    private void requestPrePlanList(int page, boolean loadMore, String search, String type) {
        // page and limit are always sent, and search and play_type only when non-empty; for
        // example, page 2 with search "" and type "2" sends method=list, page=2, limit=10,
        // play_type=2.
        Map<String, String> params = new HashMap<>();
        params.put("method", "list");
        params.put("page", "" + page);
        params.put("limit", "" + mPageSize);
        if (!TextUtils.isEmpty(search)) {
            params.put("search", search);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("play_type", type);
        }
        Log.d(TAG, "requestPrePlanList: 请求参数-->" + params.toString());

        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_PRE_PLAN)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(params)
                .build()
                .execute(new JsonResultCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // The base callback still runs its own error handling before the page is
                        // stepped back.
                        super.onError(call, response, e, id);
                        // A failed next page is asked for again at the next stop near the end.
                        if (loadMore) {
                            mCurrentPage--;
                        }
                    }

                    @Override
                    public void parseJsonData(Object data) {
                        String jsonData = GsonUtil.toJson(data);
                        Log.d(TAG, "requestPrePlanList: " + jsonData);

                        // An empty or unparseable response leaves the current rows as they are.
                        if (GsonUtil.isEmpty(jsonData)) {
                            ToastUtils.showShort("数据为空！");
                            return;
                        }
                        PrePlanInfo prePlanInfo = GsonUtil.fromJson(jsonData, PrePlanInfo.class);
                        if (prePlanInfo == null) {
                            ToastUtils.showShort("数据解析异常！");
                            return;
                        }
                        // The total is stored before the list check, so the scroll listener
                        // compares against the newest count.
                        mTotalCount = prePlanInfo.count;

                        List<PrePlanInfo.ListBean> list = prePlanInfo.list;
                        if (list == null) {
                            Log.e(TAG, "requestPrePlanList: list == null");
                            return;
                        }

                        // Appending serves scroll paging, while set replaces every row so a page-1
                        // reload drops rows that no longer match.
                        if (loadMore) {
                            mPlanListAdapter.addAll(list);
                        } else {
                            mPlanListAdapter.set(list);
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        // The fragment's views and the dialog's views share this handler, and each branch ignores
        // taps that FastClickUtils reports as too quick.
        switch (v.getId()) {
            case R.id.fl_chose_plan_type: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Any open popup is closed first, so only one popup is shown at a time.
                dismissPop();
                showChosePlanTypePop(flChosePlanType);
                break;
            }
            case R.id.btn_add_pre_plan: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                dismissPop();
                // Adding clears the edited plan, so the extension list loads with nothing ticked.
                mPrePlanBean = null;
                showPlanInfoDialog(false, null);
                requestSIPNumbers("extension", null);
                break;
            }
            case R.id.tv_chose_plan_type: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                showChosePlanTypePop(tvChosePlanType);
                break;
            }
            case R.id.tv_chose_plan_content: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Only the 音频 type has content to pick; the other two types toast and stop.
                String planType = tvChosePlanType.getText().toString();
                if (planType.equals("喊话") || planType.equals("短信")) {
                    ToastUtils.showShort("无内容！");
                    return;
                }
                if (planType.equals("音频")) {
                    if (mAudioList.size() > 0) {
                        dismissPop();
                        showChoseAudioPop();
                    } else {
                        ToastUtils.showShort("音频内容为空！");
                    }
                }
                break;
            }

            case R.id.btn_confirm: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                requestSubmitPrePlan();
                break;
            }
            case R.id.btn_search_plan: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // The search needs a type label, and only the popup anchored on flChosePlanType
                // sets tvPlanType.
                if (TextUtils.isEmpty(tvPlanType.getText().toString())) {
                    ToastUtils.showShort("请选择类型！");
                    return;
                }
                mCurrentPage = 1;
                requestPrePlanList(1, false, mInputSearchStr, mPlanType);
                break;
            }
            case R.id.btn_local_call_out: {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                // A call is placed only when the SIP core exists and has no current call;
                // otherwise the tap does nothing, and the typed number is passed as both
                // arguments.
                Core core = ZHPhoneManager.getCore();
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
            }
        }
    }

    /**
     * 提交预案信息；
     */
    private void requestSubmitPrePlan() {
        // The checks run in form order, and the first one that fails shows its toast and stops the
        // submit.
        if (TextUtils.isEmpty(mPlanName)) {
            ToastUtils.showShort("请输入任务名称！");
            return;
        }
        if (TextUtils.isEmpty(mTriggerNum)) {
            ToastUtils.showShort("请输入触发号码！");
            return;
        }

        // pos keeps the last ticked key and stays -1 when nothing is ticked; for example, map
        // {0:true, 1:false, 3:true} over ids 7, 8, 9, 12 gives "7,12" and pos 3.
        int pos = -1;
        StringBuilder selectedIds = new StringBuilder();
        SparseBooleanArray selectArray = mSipNumAdapter.getSelectMap();
        Log.d(TAG, "requestSubmitPrePlan: selectArray--->" + selectArray.toString());

        for (int i = 0; i < selectArray.size(); i++) {
            if (selectArray.valueAt(i)) {
                pos = selectArray.keyAt(i);
                // Keys are grid positions, so the id is looked up in the adapter's own list at
                // that position.
                String key = "" + mSipNumAdapter.getDataList().get(pos).id;
                Log.d(TAG, "遍历勾选的号码对应的ID: id=" + key);
                //仅在已有条目时添加逗号分隔符，避免末尾多出逗号
                if (selectedIds.length() > 0) {
                    selectedIds.append(",");
                }
                selectedIds.append(key);
            }
        }
        if (pos == -1) {
            ToastUtils.showShort("请选择响应分机！");
            return;
        }
        String chosePlanType = tvChosePlanType.getText().toString();
        if (TextUtils.isEmpty(chosePlanType)) {
            ToastUtils.showShort("请选择类型！");
            return;
        }
        String chosePlanContent = tvChosePlanContent.getText().toString();
        // Content is required only for 音频, because 喊话 and 短信 have none.
        if (chosePlanType.equals("音频") && TextUtils.isEmpty(chosePlanContent)) {
            ToastUtils.showShort("请选择内容！");
            return;
        }
        if (TextUtils.isEmpty(mExecuteDuration)) {
            ToastUtils.showShort("请输入执行时长！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "form");
        // The id is sent only when editing, which separates an update from an add.
        if (!TextUtils.isEmpty(mPlanId)) {
            params.put("id", mPlanId);
        }
        params.put("name", mPlanName);
        params.put("trigger", mTriggerNum);
        // free_pick is "1" when the open radio button is checked and "0" otherwise.
        params.put("free_pick", rBtnPickOpen.isChecked() ? "1" : "0");
        params.put("triggered", selectedIds.toString());
        // Labels map to play_type as 音频 = 1 and 喊话 = 2, and any other label gives 3; a plan loaded
        // with type 0 is sent back as 1.
        if (chosePlanType.equals("音频")) {
            params.put("play_type", "1");
        } else if (chosePlanType.equals("喊话")) {
            params.put("play_type", "2");
        } else {
            params.put("play_type", "3");
        }
        // play_content is left out when empty; choosing 喊话 or 短信 clears it.
        if (!TextUtils.isEmpty(chosePlanContent)) {
            params.put("play_content", chosePlanContent);
        }
        params.put("play_time", mExecuteDuration);
        params.put("close_type", rBtnAuto.isChecked() ? "1" : "0");
        Log.d(TAG, "requestSubmitPrePlan: 请求参数：\n" + params.toString());

        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在提交...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        OkHttpUtils.post()
                .url(URLConfig.BASE_URL + URLConfig.URL_PRE_PLAN)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        if (isDetached()) {
                            return;
                        }
                        waitDialog.dismiss();
                        ToastUtils.showShort("请求异常：" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "requestSubmitPrePlan: " + response);
                        if (isDetached()) {
                            return;
                        }
                        waitDialog.dismiss();

                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            ToastUtils.showShort("数据异常！");
                            return;
                        }
                        if (jsonResult.code != 200) {
                            ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "提交失败！" : jsonResult.msg);
                            return;
                        }
                        // On success the dialog closes and the filters reset, and page 1 is
                        // reloaded so the new or edited plan appears.
                        dismissDialog();
                        ToastUtils.showShort("提交成功！");

                        mPlanType = "";
                        mInputSearchStr = "";
                        mCurrentPage = 1;
                        requestPrePlanList(1, false, mInputSearchStr, mPlanType);
                    }
                });
    }

    /**
     * 显示音频选择列表；
     */
    private void showChoseAudioPop() {
        // Reuses the popup list layout to show the audio names; a tap writes the chosen name into
        // tvChosePlanContent and closes the popup.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = contentView.findViewById(R.id.lv_date);

        QuickAdapter<AudioInfo> adapter = new QuickAdapter<AudioInfo>(getContext(), R.layout.item_chose_date, mAudioList) {
            @Override
            protected void convert(BaseAdapterHelper helper, AudioInfo item) {
                helper.setText(R.id.tv_date, item.name);
            }
        };
        lvDate.setAdapter(adapter);
        lvDate.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter is built over mAudioList itself, so the clicked position indexes that
            // same list.
            tvChosePlanContent.setText(mAudioList.get(position).name);
            dismissPop();
        });

        int width = activity.getResources().getDimensionPixelSize(R.dimen.px300);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px300);
        mChoseAudioPop = new PopupWindow(contentView, width, height);
        mChoseAudioPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity,
                R.color.colorTransparent)));
        // Focusable and outside-touchable with a background drawable, the popup closes when the
        // user taps outside it.
        mChoseAudioPop.setFocusable(true);
        mChoseAudioPop.setOutsideTouchable(true);
        mChoseAudioPop.showAsDropDown(tvChosePlanContent);
    }

    /**
     * 显示计划类型选择列表；
     *
     * @param anchor 锚点视图
     */
    private void showChosePlanTypePop(View anchor) {
        // The same popup layout lists the three type labels.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = contentView.findViewById(R.id.lv_date);

        QuickAdapter<String> adapter = new QuickAdapter<String>(getContext(), R.layout.item_chose_date, planTypeData) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_date, item);
            }
        };
        lvDate.setAdapter(adapter);

        lvDate.setOnItemClickListener((parent, view, position, id) -> {
            dismissPop();

            String type = planTypeData.get(position);
            // The type choice picks the SIP source: 短信 loads "addressBook" entries and the other
            // two load "extension" entries. mPlanType is the search filter, so a choice made
            // inside the dialog puts back the one it had.
            String searchType = mPlanType;
            if (type.equals("音频")) {
                mPlanType = "1";
                requestSIPNumbers("extension", mPrePlanBean);
            } else if (type.equals("喊话")) {
                mPlanType = "2";
                requestSIPNumbers("extension", mPrePlanBean);
            } else {
                mPlanType = "3";
                requestSIPNumbers("addressBook", mPrePlanBean);
            }

            // The anchor type shows where the popup came from: the FrameLayout is the search
            // filter, and anything else is the dialog's type field; for example, with filter "2"
            // set, picking 短信 in the dialog sets "3" only while it loads addressBook and then
            // restores "2".
            if (anchor instanceof FrameLayout) {
                tvPlanType.setText(type);
            } else {
                tvChosePlanType.setText(type);
                mPlanType = searchType;
            }

            // 喊话 and 短信 carry no content, so any audio name picked earlier is cleared so it is not
            // submitted.
            if (type.equals("喊话") || type.equals("短信")) {
                if (tvChosePlanContent != null) {
                    tvChosePlanContent.setText("");
                }
            }
        });

        int width = activity.getResources().getDimensionPixelSize(R.dimen.px140);
        mChosePlanTypePop = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mChosePlanTypePop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity,
                R.color.colorTransparent)));
        mChosePlanTypePop.setFocusable(true);
        mChosePlanTypePop.setOutsideTouchable(true);
        mChosePlanTypePop.showAsDropDown(anchor);
    }

    /**
     * Closes whichever popups are showing; the null checks cover popups that were never created.
     */
    private void dismissPop() {
        if (mChosePlanTypePop != null && mChosePlanTypePop.isShowing()) {
            mChosePlanTypePop.dismiss();
        }
        if (mChoseAudioPop != null && mChoseAudioPop.isShowing()) {
            mChoseAudioPop.dismiss();
        }
    }

    private void dismissDialog() {
        if (mPlanInfoDialog != null && mPlanInfoDialog.isShowing()) {
            mPlanInfoDialog.dismiss();
        }
    }

    /**
     * 预案信息对话框；
     *
     * @param isEdit 是否编辑
     * @param listBean 预案信息实体类
     */
    private void showPlanInfoDialog(boolean isEdit, PrePlanInfo.ListBean listBean) {
        // Each call inflates a new view and rebinds every dialog field to it, so the handlers and
        // watchers always refer to the dialog opened last.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_pre_plan_info, null);
        View ivClose = contentView.findViewById(R.id.iv_close);
        gvSip = contentView.findViewById(R.id.gv_sip);
        etPlanName = contentView.findViewById(R.id.et_plan_name);
        etTriggerNum = contentView.findViewById(R.id.et_plan_trigger_num);
        etExecuteDuration = contentView.findViewById(R.id.et_execution_duration);
        rBtnPickClose = contentView.findViewById(R.id.rbtn_close);
        rBtnPickOpen = contentView.findViewById(R.id.rbtn_open);
        rBtnAuto = contentView.findViewById(R.id.rbt_auto);
        rBtnManual = contentView.findViewById(R.id.rbt_manual);
        tvChosePlanType = contentView.findViewById(R.id.tv_chose_plan_type);
        tvChosePlanContent = contentView.findViewById(R.id.tv_chose_plan_content);
        Button btnConfirm = contentView.findViewById(R.id.btn_confirm);

        ivClose.setOnClickListener(v -> dismissDialog());
        btnConfirm.setOnClickListener(this);
        tvChosePlanType.setOnClickListener(this);
        tvChosePlanContent.setOnClickListener(this);

        etPlanName.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mPlanName = s.toString().trim();
            }
        });
        etTriggerNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mTriggerNum = s.toString().trim();
            }
        });
        etExecuteDuration.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                mExecuteDuration = s.toString().trim();
            }
        });

        // The grid starts with the last loaded SIP list and is replaced when the requestSIPNumbers
        // call below, or the one made by the caller, returns.
        gvSip.setAdapter(mSipNumAdapter = new SipNumAdapter(getActivity(), mSipNumList, listBean));
        // A tap anywhere on a cell flips its checkbox and records the new state under that
        // position.
        gvSip.setOnItemClickListener((parent, view, position, id) -> {
            AppCompatCheckBox checkBox = view.findViewById(R.id.cb_sip_number);
            checkBox.setChecked(!checkBox.isChecked());
            mSipNumAdapter.getSelectMap().put(position, checkBox.isChecked());
        });

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText(isEdit ? "编辑" : "添加");

        // Adding clears the form fields; editing fills them below, because setText fires the
        // watchers that copy the text into mPlanName, mTriggerNum and mExecuteDuration.
        if (!isEdit) {
            mPlanName = "";
            mTriggerNum = "";
            mExecuteDuration = "";
            mPlanId = "";
        }

        if (listBean != null) {
            mPlanId = listBean.id + "";
            etPlanName.setText(listBean.name);
            if (!TextUtils.isEmpty(listBean.name)) {
                etPlanName.setSelection(listBean.name.length());
            }

            etTriggerNum.setText(listBean.trigger);

            // free_pick 1 checks the open button and 0 checks the close button.
            rBtnPickOpen.setChecked(listBean.free_pick == 1);
            rBtnPickClose.setChecked(listBean.free_pick == 0);

            // play_time is a number and is turned into text for the field.
            etExecuteDuration.setText(String.valueOf(listBean.play_time));

            // This switch also loads the SIP list that fits the plan's type, so the grid can tick
            // the plan's current responders.
            switch (listBean.play_type) {
                case 0:
                case 1:
                    tvChosePlanType.setText("音频");
                    tvChosePlanContent.setText(listBean.play_content);
                    requestSIPNumbers("extension", listBean);
                    break;

                case 2:
                    tvChosePlanType.setText("喊话");
                    requestSIPNumbers("extension", listBean);
                    break;

                case 3:
                    tvChosePlanType.setText("短信");
                    requestSIPNumbers("addressBook", listBean);
                    break;
            }

            // close_type 1 checks auto and 0 checks manual, the same values requestSubmitPrePlan
            // sends back.
            rBtnAuto.setChecked(listBean.close_type == 1);
            rBtnManual.setChecked(listBean.close_type == 0);
        }


        // The dialog size comes from dimension resources and is applied to the window after
        // show().
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px1400);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px670);

        mPlanInfoDialog = new Dialog(activity, R.style.FusionDialog);
        mPlanInfoDialog.setContentView(contentView);
        mPlanInfoDialog.show();
        Window window = mPlanInfoDialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    /**
     * SIP编号列表；
     */
    private class SipNumAdapter extends QuickAdapter<SipNumInfo> {

        /**
         * Maps a grid position to its ticked state; the constructor fills it, taps and checkbox
         * changes update it, and requestSubmitPrePlan reads it.
         */
        private SparseBooleanArray mSelectedMap = new SparseBooleanArray();

        /**
         * Works out the initial ticks: for play_type 3 it compares each entry's name with the
         * triggered values, and otherwise it compares the entry's num as text; for example,
         * triggered "101,102" over nums 101, 103 and 102 ticks positions 0 and 2.
         */
        private SipNumAdapter(Context context, List<SipNumInfo> data, PrePlanInfo.ListBean listBean) {
            super(context, R.layout.item_grid_meeting_sip, data);
            for (int i = 0; i < data.size(); i++) {
                String sipNum = "" + data.get(i).num;
                String name = data.get(i).name;
                Log.d(TAG, "SipNumAdapter: sipNum=" + sipNum);

                // Without a plan or triggered values, every position is stored as unticked.
                if (listBean == null || TextUtils.isEmpty(listBean.triggered)) {
                    Log.d(TAG, "SipNumAdapter: bean == null 或者 响应分机为空。");
                    mSelectedMap.put(i, false);
                }

                if (listBean != null && !TextUtils.isEmpty(listBean.triggered)) {
                    Log.d(TAG, "SipNumAdapter: bean.triggered=" + listBean.triggered);
                    // A comma list is split and tested with contains; a position with no match is
                    // never stored, and SparseBooleanArray.get reads it as false.
                    if (listBean.triggered.contains(",")) {
                        List<String> split = Arrays.asList(listBean.triggered.split(","));
                        for (int j = 0; j < split.size(); j++) {
                            String triggeredNum = split.get(j);
                            Log.d(TAG, "SipNumAdapter: triggeredNum=" + triggeredNum);
                            if (TextUtils.isEmpty(triggeredNum)) {
                                mSelectedMap.put(i, false);
                                continue;
                            }

                            if (listBean.play_type == 3 && split.contains(name)) {
                                mSelectedMap.put(i, true);
                            }

                            if (listBean.play_type != 3 && split.contains(sipNum)) {
                                mSelectedMap.put(i, true);
                            }

                        }
                    } else {
                        // A single value must equal the name or number exactly.
                        if (listBean.play_type == 3) {
                            mSelectedMap.put(i, listBean.triggered.equals(name));
                        } else {
                            mSelectedMap.put(i, sipNum.equals(listBean.triggered));
                        }
                    }
                }

            }

        }

        @Override
        protected void convert(BaseAdapterHelper helper, SipNumInfo item) {
            // Names longer than five characters are cut to five plus "....", so "ABCDEFG" shows
            // "ABCDE...."; an empty name shows the number.
            if (!TextUtils.isEmpty(item.name)) {
                helper.setText(R.id.tv_sip_number,
                        item.name.length() > 5 ? item.name.substring(0, 5) + "...." : item.name);
            } else {
                helper.setText(R.id.tv_sip_number, item.num);
            }

            AppCompatCheckBox checkBox = helper.getView(R.id.cb_sip_number);
            // The checkbox state comes from the map, and positions never stored read as false.
            checkBox.setChecked(mSelectedMap.get(helper.getPosition()));
            // Keeps the map in step when the checkbox itself is tapped rather than the cell.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    mSipNumAdapter.getSelectMap().put(helper.getPosition(), isChecked));
        }

        /**
         * Returns the live map, not a copy, and callers write ticks straight into it.
         */
        private SparseBooleanArray getSelectMap() {
            return mSelectedMap;
        }
    }
}
