/*
 * Builds a contacts screen: an expandable tree of areas loaded from the server, a paged grid of
 * the chosen area's contacts with an optional search filter, and controls to dial a typed number,
 * start a talkback to checked contacts, or open a checked contact's call log in a popup. mAreaId,
 * mAreaName, mCurrentPage, mSearchText and mTotalCount are shared by every caller of
 * requestContactsList. Area clicks, searches and the first area load all reset to page 1 and
 * replace the grid, while scrolling near the end appends the next page. Views are bound in
 * onCreateView, and the listeners and grid adapter are set in onActivityCreated before
 * requestAreaData runs, because its callback selects the first area and fills the grid.
 * mCallingNumber is taken from the seat list owned by MainActivity and is sent by requestTalkBack
 * as the calling party.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.list.ControlAreaExpandableListAdapter;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.ContactsCallLog;
import com.ixravan.command.bean.ContactsInfo;
import com.ixravan.command.bean.ControlPanelArea;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.ui.activity.MainActivity;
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.linphone.core.Core;

/**
 * 通讯录模块Fragment
 */
public class ContactsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ContactsFragment";
    private ExpandableListView lvDepartment;
    private GridView gvContacts;
    private ImageView ivOpenNoDisturb;
    private ImageView ivCloseNoDisturb;
    private ImageView ivCallLogs;
    /**
     * Area tree from the last successful area request; it stays null until then, and while it is
     * null both area click listeners do nothing.
     */
    private List<ControlPanelArea> mAreaList;
    /**
     * Id of the chosen area, sent as d_id. Zero means no area has been chosen yet, and the search
     * watcher then skips reloading.
     */
    private int mAreaId = 0;
    private Activity activity;
    private TextView tvCurrentArea;
    /**
     * Shown in the header and also written into every grid cell's department field, so all cells
     * show the current area's name.
     */
    private String mAreaName;
    private EditText etInputCallNum;
    private Button btnCallOut;
    /**
     * Trimmed text of the dial field, kept up to date by its watcher; null before the first edit.
     */
    private String mCallNum;
    /**
     * Seat number sent as the "call" party of a talkback. The talkback and call-log clicks set it,
     * and it keeps its value between clicks.
     */
    private String mCallingNumber;
    /**
     * One-based page of the last contacts request. Fresh loads reset it to 1 and scroll loading
     * increments it.
     */
    private int mCurrentPage = 1;
    private EditText etSearch;
    private Button btnSearch;
    private String mSearchText;
    private QuickAdapter<ContactsInfo.ListBean> mGridAdapter;
    /**
     * Total the server reports for the current query; compared with the adapter's size to decide
     * whether more pages remain.
     */
    private int mTotalCount;
    /**
     * Sent as the "limit" parameter of every contacts request.
     */
    private int mPageSize = 15;
    /**
     * Collects the comma-joined talkback destinations. It is cleared at the start of each talkback
     * click and after a successful talkback.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    private ImageView ivCallOut;
    /**
     * Local SIP number from preferences. It replaces the "本地坐席" seat entry and must be non-empty
     * before a typed number can be dialed.
     */
    private String mLocalNum;
    /**
     * Last call-log popup built; null until the first one is shown.
     */
    private PopupWindow mCallLogsPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance, so every later click uses the value stored at creation
        // time.
        mLocalNum = SPUtils.getInstance().getString(ConstantValue.SIP_NUM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Only views and their click and text listeners are set here. Anything that needs the
        // activity or the grid adapter waits for onActivityCreated.
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvDepartment = view.findViewById(R.id.lv_department);
        gvContacts = view.findViewById(R.id.gv_contacts);
        ivOpenNoDisturb = view.findViewById(R.id.iv_no_disturb_open);
        ivCloseNoDisturb = view.findViewById(R.id.iv_no_disturb_close);
        ivCallLogs = view.findViewById(R.id.iv_contacts_call_logs);
        tvCurrentArea = view.findViewById(R.id.tv_contacts_current_area);
        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);
        etSearch = view.findViewById(R.id.et_input_contacts);
        btnSearch = view.findViewById(R.id.btn_search_contact);
        ivCallOut = view.findViewById(R.id.iv_contacts_call_out);

        ivCallOut.setOnClickListener(this);
        ivOpenNoDisturb.setOnClickListener(this);
        ivCloseNoDisturb.setOnClickListener(this);
        ivCallLogs.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                // The number is only stored here; dialing happens on the call-out button.
                mCallNum = s.toString().trim();
            }
        });
        etSearch.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing text does not search until the search button is pressed. Clearing the box
                // reloads page 1 without a filter, because requestContactsList leaves out "search"
                // when the text is empty. The reload is skipped while mAreaId is still 0.
                mSearchText = s.toString().trim();
                if (TextUtils.isEmpty(mSearchText)) {
                    if (mAreaId != 0) {
                        requestContactsList(mCurrentPage = 1, false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for adapters, the popup and resource lookups in the callbacks below.
        activity = getActivity();
        // A top-level area click makes that area current and replaces the grid with its page 1.
        // Returning false lets the list still expand or collapse the group.
        lvDepartment.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (mAreaList == null) {
                return false;
            }
            ControlPanelArea parentArea = mAreaList.get(groupPosition);
            mAreaId = parentArea.id;
            mAreaName = parentArea.name;
            Log.d(TAG, "onGroupClick: area id is " + mAreaId);
            tvCurrentArea.setText(mAreaName);
            mCurrentPage = 1;
            requestContactsList(mCurrentPage, false);
            return false;
        });
        // A sub-area click does the same with the child's id and name; a group with no children is
        // ignored.
        lvDepartment.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (mAreaList == null) {
                return false;
            }
            ControlPanelArea parentArea = mAreaList.get(groupPosition);
            List<ControlPanelArea.ChildrenBean> childArea = parentArea.children;
            if (childArea == null || childArea.size() == 0) {
                return false;
            }
            ControlPanelArea.ChildrenBean childrenBean = childArea.get(childPosition);
            mAreaId = childrenBean.id;
            mAreaName = childrenBean.name;
            tvCurrentArea.setText(childrenBean.name);
            Log.d(TAG, "onChildClick: area id is " + mAreaId);
            mCurrentPage = 1;
            requestContactsList(mCurrentPage, false);
            return false;
        });

        // Every cell's department text is mAreaName, not a field of the contact.
        gvContacts.setAdapter(mGridAdapter = new QuickAdapter<ContactsInfo.ListBean>(activity, R.layout.item_grid_contacts) {
            @Override
            protected void convert(BaseAdapterHelper helper, ContactsInfo.ListBean item) {
                helper.setText(R.id.tv_department, mAreaName);
                helper.setText(R.id.tv_sip_number, item.number);
                helper.setText(R.id.tv_contacts_name, item.name);
            }
        });
        gvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging starts when scrolling stops with the last visible cell within the final
                // five. With 15 cells, any last visible position of 10 or more triggers it.
                if (scrollState == SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() >= absListView.getCount() - 5) {
                    // For example, with a total of 40: pages 1 and 2 give 30 cells and page 3
                    // gives 40. After that, further scrolls only log.
                    if (mGridAdapter.getDataList().size() == mTotalCount) {
                        Log.d(TAG, "onScrollStateChanged: 数据已加载完毕。");
                    } else {
                        // The pre-increment asks for the page after the last one loaded and
                        // records it in mCurrentPage.
                        requestContactsList(++mCurrentPage, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Requested last so that its callback finds the listeners and grid adapter already in
        // place.
        requestAreaData();
    }

    /**
     * 获取区域目录
     */
    private void requestAreaData() {
        // Posts method=area to the home endpoint with the stored token header. JsonResultCallback
        // hands the response payload to parseJsonData.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "area")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object o) {
                Log.d(TAG, "requestAreaData: " + o);
                // The response can arrive after the fragment has left its activity. Its views must
                // not be touched then.
                if (!isAdded()) {
                    return;
                }
                // The payload is serialized back to JSON and parsed with a TypeToken, which keeps
                // the List<ControlPanelArea> element type that a plain class literal would lose.
                List<ControlPanelArea> list = GsonUtil.fromJson(GsonUtil.toJson(o),
                        new TypeToken<List<ControlPanelArea>>() {
                        });
                // On unparseable data the previous tree and selection are kept.
                if (list == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                mAreaList = list;
                lvDepartment.setAdapter(new ControlAreaExpandableListAdapter(activity, list));
                // The first area is chosen automatically so the grid fills without a click. An
                // empty list leaves the selection and grid as they were.
                if (list.size() > 0) {
                    ControlPanelArea areaBean = list.get(0);
                    mAreaId = areaBean.id;
                    mAreaName = areaBean.name;
                    tvCurrentArea.setText(mAreaName);
                    requestContactsList(mCurrentPage = 1, false);
                }

            }
        });
    }

    /**
     * 获取通讯录成员列表
     */
    private void requestContactsList(int pageOn, boolean needAddData) {
        // For area 7, page 2, the form is method=list, d_id=7, page=2, limit=15.
        Map<String, String> params = new HashMap<>();
        params.put("method", "list");
        params.put("d_id", String.valueOf(mAreaId));
        params.put("page", String.valueOf(pageOn));
        params.put("limit", String.valueOf(mPageSize));
        // Sent only for non-empty text, so an empty filter means all contacts of the area.
        if (!TextUtils.isEmpty(mSearchText)) {
            params.put("search", mSearchText);
        }
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_CONTACTS)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN));
        // The callback captures params, which lets it compare the area this request asked for with
        // the one chosen when the reply arrives.
        postFormBuilder.params(params).build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object o) {
                Log.d(TAG, "requestContactsList: " + o.toString());
                // A further page of an area that is no longer chosen does not belong in the grid.
                if (needAddData && !params.get("d_id").equals(String.valueOf(mAreaId))) {
                    return;
                }
                ContactsInfo contactsInfo = GsonUtil.fromJson(GsonUtil.toJson(o), ContactsInfo.class);
                if (contactsInfo == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                // Taken from every reply, appended pages included.
                mTotalCount = contactsInfo.count;
                List<ContactsInfo.ListBean> list = contactsInfo.list;
                // A missing list leaves the grid unchanged.
                if (list == null) {
                    ToastUtils.showShort("没有数据！");
                    return;
                }
                // Appends add the page at the end. A fresh load first clears the grid's checked
                // positions, which index into the old list, and then replaces the data.
                if (needAddData) {
                    mGridAdapter.addAll(list);
                } else {
                    gvContacts.clearChoices();
                    mGridAdapter.set(list);
                }

            }
        });
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_contacts_call_logs:
                // A click that FastClickUtils reports as too quick a repeat is dropped; the other
                // buttons below do the same.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // No new call-log request while a call-log popup is open.
                if (mCallLogsPop != null && mCallLogsPop.isShowing()) {
                    return;
                }
                // Only one contact's log is shown: the grid's single checked position.
                int checkItemPosition = gvContacts.getCheckedItemPosition();
                if (checkItemPosition == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择联系人！");
                    return;
                }
                String contactNumber = mGridAdapter.getDataList().get(gvContacts.getCheckedItemPosition()).number;
                // 回拨 calls from the checked seat, as the intercom does.
                ListView seats = ((MainActivity) getActivity()).getLvTelSeats();
                List<String> seatList = ((QuickAdapter<String>) seats.getAdapter()).getDataList();
                // mCallingNumber changes only when a seat is checked and the seat list has
                // entries; otherwise it keeps any earlier value, which the popup's call-back
                // button checks.
                if (seats.getCheckedItemPosition() != ListView.INVALID_POSITION && seatList.size() > 0) {
                    String seat = seatList.get(seats.getCheckedItemPosition());
                    mCallingNumber = seat.equals("本地坐席") ? mLocalNum : seat;
                }
                // The popup is built in the reply callback, not here.
                requestContactCallLogs(contactNumber);
                break;
            case R.id.btn_local_call_out:
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Dialing needs both a typed number and a local SIP number.
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                // A call is placed only when the Core exists and has no current call; otherwise
                // the click does nothing. The typed number is passed as both arguments.
                Core core = ZHPhoneManager.getCore();
                if (core != null && core.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
            case R.id.btn_search_contact:
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // An empty search is ignored here; clearing the filter is handled by the text
                // watcher.
                if (TextUtils.isEmpty(mSearchText)) {
                    return;
                }
                // A new search starts over at page 1 and replaces the grid.
                requestContactsList(mCurrentPage = 1, false);
                break;
            case R.id.iv_contacts_call_out:
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Cleared first so destinations from an earlier click are not resent.
                mStringBuilder.setLength(0);
                MainActivity mainActivity = (MainActivity) getActivity();
                ListView lvTelSeats = mainActivity.getLvTelSeats();
                // When the seat list exists, a seat must be checked before a talkback.
                if (lvTelSeats != null) {
                    if (lvTelSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        ToastUtils.showShort("请选择坐席！");
                        return;
                    }
                }
                // Holds the grid's checked state by position; entries can be false for cells that
                // were checked and then unchecked.
                SparseBooleanArray checkedPosArr = gvContacts.getCheckedItemPositions();
                Log.d(TAG, "点击了对讲: checkedItemPositions--->" + checkedPosArr.toString());

                if (checkedPosArr.size() == 0) {
                    ToastUtils.showShort("请选择联系人！");
                    return;
                }
                // count ends as the index of the last true entry, or stays -1 when every entry is
                // false.
                int count = -1;
                for (int i = 0; i < checkedPosArr.size(); i++) {
                    if (checkedPosArr.valueAt(i)) {
                        // Checked contacts 101 and 102 give "101,102,".
                        String number = mGridAdapter.getDataList().get(checkedPosArr.keyAt(i)).number;
                        mStringBuilder.append(number).append(",");
                        count = i;
                    }
                }
                if (count == -1) {
                    ToastUtils.showShort("请选择联系人！");
                    return;
                }

                QuickAdapter<String> listviewTelSeatsAdapter = (QuickAdapter<String>) lvTelSeats.getAdapter();
                List<String> dataList = listviewTelSeatsAdapter.getDataList();
                // Without seats there is no calling party to send.
                if (dataList.size() == 0) {
                    ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                    return;
                }
                String currentSeatsNumber = dataList.get(lvTelSeats.getCheckedItemPosition());
                if (currentSeatsNumber.equals("本地坐席")) {
                    currentSeatsNumber = mLocalNum;
                }
                // This is kept as the "call" party for requestTalkBack.
                mCallingNumber = currentSeatsNumber;
                // The seat goes last, so with seat 200 the destination becomes "101,102,200".
                mStringBuilder.append(currentSeatsNumber);
                Log.d(TAG, "点击了对讲: 选中的号码--->" + mStringBuilder.toString());
                requestTalkBack(mStringBuilder.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 请求对讲
     *
     * @param destination 目标号码列表，如同时呼叫多个，使用英文逗号隔开
     */
    private void requestTalkBack(String destination) {
        // Posts method=talkback to the home endpoint with mCallingNumber as "call", the comma list
        // as "destination" and auto_answer=1.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_HOME)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "talkback")
                .addParam("call", mCallingNumber)
                .addParam("destination", destination)
                .addParam("auto_answer", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // Network or HTTP failures are logged and shown with the exception text.
                Log.e(TAG, "requestTalkBack onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String body, int id) {
                JsonResult jsonResult = GsonUtil.fromJson(body, JsonResult.class);
                if (jsonResult == null) {
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                // Only code 200 counts as success. Otherwise the server's msg is shown, or a
                // default text when msg is empty.
                if (jsonResult.code != 200) {
                    String msg = TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg;
                    ToastUtils.showShort(msg);
                } else {
                    // The builder is emptied only on success.
                    mStringBuilder.setLength(0);
                    ToastUtils.showShort("执行成功！");
                }

            }
        });
    }

    /**
     * 查询联系人通话记录
     */
    private void requestContactCallLogs(String contactNumber) {
        Log.d(TAG, "requestContactCallLogs: contactNumber=" + contactNumber);
        // The wait dialog is shown before the request starts. Its width of 260 dp is applied to
        // the window after show(), and its height wraps its content.
        ProgressDialog waitDialog = DialogHelper.getWaitDialog(getActivity(), "正在获取通话记录...");
        Window window = waitDialog.getWindow();
        waitDialog.show();
        if (window != null) {
            window.setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_CONTACTS)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "call_log")
                .addParam("num", contactNumber)
                .build().execute(new JsonResultCallback() {
            @Override
            protected void onRequestComplete() {
                waitDialog.dismiss();
            }

            @Override
            public void parseJsonData(Object o) {
                String jsonString = GsonUtil.toJson(o);
                Log.d(TAG, "requestContactCallLogs: " + jsonString);
                // An empty payload and an unparseable one both show the same no-call-log message.
                if (GsonUtil.isEmpty(jsonString)) {
                    ToastUtils.showShort("该号码没有通话记录！");
                    return;
                }
                List<ContactsCallLog> contactsCallLogs = GsonUtil.fromJson(jsonString,
                        new TypeToken<List<ContactsCallLog>>() {
                        });
                if (contactsCallLogs == null) {
                    ToastUtils.showShort("该号码没有通话记录！");
                    return;
                }
                // Any open popup is closed first, so mCallLogsPop always refers to the one on
                // screen.
                dismissPopupWindow();
                showContactsCallLogsPop(contactsCallLogs);

            }
        });
    }

    /**
     * 显示联系人通话记录弹窗
     */
    private void showContactsCallLogsPop(List<ContactsCallLog> contactsCallLogs) {
        // Inflated with no parent, since the popup window supplies the container.
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_contacts_call_logs, null);
        ListView lvCallLogs = popView.findViewById(R.id.lv_call_logs);
        ImageView ivClose = popView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        QuickAdapter<ContactsCallLog> callLogQuickAdapter = new QuickAdapter<ContactsCallLog>(
                activity, R.layout.item_list_contacts_call_logs, contactsCallLogs) {
            @Override
            protected void convert(BaseAdapterHelper helper, ContactsCallLog item) {
                // The date is split on spaces: its first piece goes to the date column and its
                // second piece to the time column.
                helper.setText(R.id.tv_call_logs_date, item.date.split(" ")[0]);
                helper.setText(R.id.tv_contacts_name, item.name);
                helper.setText(R.id.tv_call_logs_time, item.date.split(" ")[1]);
                TextView tvStatus;
                tvStatus = helper.getView(R.id.tv_call_logs_status);
                // Status 0 shows "来电" in green, and any other value shows "去电" in gray.
                tvStatus.setText(item.status == 0 ? "来电" : "去电");
                tvStatus.setTextColor(item.status == 0 ? ContextCompat.getColor(activity, R.color.green_light) :
                        ContextCompat.getColor(activity, R.color.gray_press));
                helper.setText(R.id.tv_call_duration, item.billsec);
                // Captured so each row's button calls back its own contact's number.
                final String number = item.number;
                helper.getView(R.id.btn_call_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the logged contact's number is sent as the destination. The calling
                        // party is the seat checked when the call log was opened, if there was one.
                        if (TextUtils.isEmpty(mCallingNumber)) {
                            ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                            return;
                        }
                        requestTalkBack(number);
                    }
                });
            }
        };
        lvCallLogs.setAdapter(callLogQuickAdapter);
        // The popup size comes from the px769 and px900 dimension resources.
        int callLogPopWidth = activity.getResources().getDimensionPixelOffset(R.dimen.px769);
        int callLogPopHeight = activity.getResources().getDimensionPixelOffset(R.dimen.px900);
        mCallLogsPop = new PopupWindow(popView, callLogPopWidth, callLogPopHeight);
        // A background drawable is set together with focusable and outside-touchable, which lets
        // the popup take key input and close on touches outside it.
        mCallLogsPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        mCallLogsPop.setFocusable(true);
        mCallLogsPop.setOutsideTouchable(true);
        // Centered over the whole activity window, not over the grid.
        mCallLogsPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void dismissPopupWindow() {
        // Only a popup that is showing is dismissed; the field keeps its reference afterwards.
        if (mCallLogsPop != null && mCallLogsPop.isShowing()) {
            mCallLogsPop.dismiss();
        }
    }
}
