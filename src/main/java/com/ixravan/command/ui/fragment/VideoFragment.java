/*
 * Runs a video monitoring wall: it fetches a camera tree and a list of all stream URLs from the
 * server, plays chosen streams in one of four tile layouts ("1", "4", "6", "6-1") or in a single
 * preview, and steps through pages of streams on a timer. A tapped camera's URL goes to the
 * selected tile, and its slot URL and "param1-param2" tag are saved in SPUtils so the next start
 * replays the same grid. One Handler carries both the rotation tick and the five-second replays of
 * failed streams. The selected tile's tag also addresses music broadcast and shout requests.
 */
package com.ixravan.command.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.ixravan.command.R;
import com.ixravan.command.adapter.list.MonitorExpandableListAdapter;
import com.ixravan.command.adapter.quick.BaseAdapterHelper;
import com.ixravan.command.adapter.quick.QuickAdapter;
import com.ixravan.command.bean.AudioInfo;
import com.ixravan.command.bean.CallStatus;
import com.ixravan.command.bean.JsonResult;
import com.ixravan.command.bean.VideoMonitor;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.net.JsonResultCallback;
import com.ixravan.command.net.URLConfig;
import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.utils.FastClickUtils;
import com.ixravan.command.utils.GsonUtil;
import com.ixravan.command.utils.LogUtils;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.utils.SimpleTextWatchImpl;
import com.ixravan.command.utils.ToastUtils;
import com.ixravan.command.view.RippleView;
import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.call.CallManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Core;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Six slots, numbered 1 to 6, each hold a stream URL (mVideoUrlN) and a tag, saved under
 * URL_VIDEO_VIEWn and TAG_VIDEO_VIEWn, and nine tiles show them depending on the layout. In "6"
 * videoView1..6 show slots 1..6. In "6-1" ijkVideoView1..3 take slots 1..3. In "4" videoView1, 2,
 * 4 and 5 show slots 1..4, and in "1" only videoView1 shows slot 1. Each method that writes a slot
 * keeps the field, the saved entry and the tile in step.
 */
public class VideoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoFragment";
    /**
     * Both codes go through mResumePlayHandler. removeMessages(MSG_PLAY_LOOP) stops only rotation.
     * removeCallbacksAndMessages(null) also drops pending replays; it is used in onStop,
     * onDestroyView, the stop broadcast and preview playback.
     */
    private static final int MSG_RESUME_PLAY = 0x110;
    private static final int MSG_PLAY_LOOP = 0x111;
    private Activity activity;
    private EditText etInputCallNum;
    /**
     * Trimmed copy of the number field, updated on every edit by the watcher in initView. It is
     * null until the first edit, and the call button treats null as empty.
     */
    private String mCallNum;
    private Button btnCallOut;
    /**
     * Local seat number, read once in onCreate. Calls are refused while it is empty, and a shout
     * aimed at the seat entry "本地坐席" uses this number in place of that label.
     */
    private String mLocalNum;
    /**
     * Tree of camera groups. Its adapter is set only after a non-empty list reply, so it stays
     * empty when the list request fails.
     */
    private ExpandableListView lvAreaInfo;
    private TextView tvPlayLoop;
    /**
     * Camera groups from the last non-empty list reply. Child clicks that come before one arrives
     * return at once.
     */
    private List<VideoMonitor> mMonitorList;
    private LinearLayout llMiddleContent;
    /**
     * Single large player shown in place of the grid after a double click. While its layout is
     * visible, streams chosen in the tree go here instead of to a tile.
     */
    private IjkVideoView videoPreview;

    // 用户选择分屏播放,默认六分屏,"1","4","6","6-1"
    private String mSplitScreenNum = "6";
    /**
     * Slot URLs. Every URL this class stores ends with "?" and a 0 or 1 audio flag, which the
     * prepared listeners read to mute or unmute. An empty slot makes the resume methods give its
     * tile no render view.
     */
    private String mVideoUrl1;
    private String mVideoUrl2;
    private String mVideoUrl3;
    private String mVideoUrl4;
    private String mVideoUrl5;
    private String mVideoUrl6;
    /**
     * Saved tags read in onCreate. Only initVideoView uses them; after that the resume methods
     * read the tags from SPUtils again through restoreTileTags.
     */
    private String mTAG1;
    private String mTAG2;
    private String mTAG3;
    private String mTAG4;
    private String mTAG5;
    private String mTAG6;

    /**
     * Rotation interval choices in minutes, filled in onCreate and shown by showLoopDurationPop.
     */
    private List<Integer> mLoopDurationList;
    /**
     * Rotation interval in minutes. It is 0 when none was ever picked, and 0 disables every
     * scheduling path. Each delay is mLoopDuration * 60 * 1000 ms, so 10 gives 600000 ms; the
     * largest choice, 15, gives 900000, well inside int range.
     */
    private int mLoopDuration;
    /**
     * Kept in a field so the item click in showLoopDurationPop can dismiss the popup that shows
     * it.
     */
    private PopupWindow mLoopDurationPop;
    private SPUtils mSpUtils;
    /**
     * Row visibility doubles as layout state: the split-screen buttons read row and tile
     * visibility to tell which layout is already on screen.
     */
    private LinearLayout videoRow1;
    private LinearLayout videoRow2;
    private ImageView ivScreenOne;
    private ImageView ivScreenFour;
    private ImageView ivScreenSix;
    private ImageView ivScreenSixOther;
    /**
     * videoView1..6 play in the "1", "4" and "6" layouts. In "6-1" the first three are stopped and
     * hidden, and only videoView4..6 remain, in the second row.
     */
    private IjkVideoView videoView1;
    private IjkVideoView videoView2;
    private IjkVideoView videoView3;
    private IjkVideoView videoView4;
    private IjkVideoView videoView5;
    private IjkVideoView videoView6;
    /**
     * First-row tiles of the "6-1" layout, showing slots 1..3. Every other layout stops them,
     * clears their render views and hides their row.
     */
    private IjkVideoView ijkVideoView1;
    private IjkVideoView ijkVideoView2;
    private IjkVideoView ijkVideoView3;
    /**
     * Its visibility decides where startPlayVideo sends a stream, and whether the zoom button has
     * anything to close.
     */
    private FrameLayout videoPreViewLayout;
    /**
     * Set from the data of a successful start-shout reply and sent back by requestStopShout, which
     * sends an empty string until one arrives.
     */
    private String mMeetingId;
    /**
     * Rotation list built from the all_url reply, each entry a URL with its "?" audio flag. It is
     * null until that reply arrives, and each later reply replaces it as a whole.
     */
    private List<String> mAllVideoUrls;
    /**
     * Where the next rotation page starts in mAllVideoUrls; in "1" it is the entry last played.
     * All layouts share it, and it is not reset when the layout changes.
     */
    private int mLastPlayIndex;
    /**
     * Audio files offered by the broadcast dialog, null until requestAudioList succeeds. The
     * broadcast button refuses to open the dialog while it is null.
     */
    private List<AudioInfo> mAudioList;
    /**
     * Shout button of the most recently built dialog. The start and stop callbacks set its label,
     * and it is reassigned every time the dialog is built.
     */
    private Button btnShout;
    private Button btnAudioBroadcast;
    private ImageView ivRecord;
    private ImageView ivTakePicture;
    private ImageView ivPreviewZoom;
    // 音频选择对话框
    private Dialog mChoseAudioDialog;
    /**
     * Rotation switch. Its state is saved as LOOP_ENABLE, and every scheduling path checks it
     * before queuing a tick.
     */
    private AppCompatCheckBox checkBox;
    /**
     * Row holding ijkVideoView1..3. It is visible only in the "6-1" layout, and the split-screen
     * buttons rely on that.
     */
    private LinearLayout videoRow1Other;
    //掉线恢复时间间隔
    private final long RESUME_PLAY_INTERVAL = 5000;
    //当前选中的播放器
    private int mCurrentSelect = 1;
    //下次点击喊话按钮时是否为开始喊话
    private boolean mNeedStartShout = true;

    /**
     * Fragments are recreated through a public no-argument constructor, so state is set up in
     * onCreate instead of here.
     */
    public VideoFragment() {

    }

    /**
     * Reads the saved seat number, slot URLs and tags before any view exists, so the first layout
     * pass in initVideoView can replay the grid that was on screen last time.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SPUtils is the only store for slots, tags, layout and rotation settings; every change
        // made in this class is written back through it.
        mSpUtils = SPUtils.getInstance();
        mLocalNum = mSpUtils.getString(ConstantValue.SIP_NUM);

        mVideoUrl1 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW1);
        mVideoUrl2 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW2);
        mVideoUrl3 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW3);
        mVideoUrl4 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW4);
        mVideoUrl5 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW5);
        mVideoUrl6 = mSpUtils.getString(ConstantValue.URL_VIDEO_VIEW6);

        mTAG1 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW1);
        mTAG2 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW2);
        mTAG3 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW3);
        mTAG4 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW4);
        mTAG5 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW5);
        mTAG6 = mSpUtils.getString(ConstantValue.TAG_VIDEO_VIEW6);

        // Four interval choices in minutes: 3, 5, 10 and 15. The popup shows them in this order
        // and indexes this list by position.
        mLoopDurationList = new ArrayList<>();
        mLoopDurationList.add(3);
        mLoopDurationList.add(5);
        mLoopDurationList.add(10);
        mLoopDurationList.add(15);
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view. Views are
     * bound before returning, so onActivityCreated finds them ready.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up every view and attaches the click, text and checkbox listeners. Player listeners
     * are not set here; initVideoView adds them from onActivityCreated, after the saved settings
     * are read.
     */
    private void initView(View view) {
        etInputCallNum = view.findViewById(R.id.et_input_call_num);
        btnCallOut = view.findViewById(R.id.btn_local_call_out);
        lvAreaInfo = view.findViewById(R.id.lv_video_area);
        llMiddleContent = view.findViewById(R.id.ll_middle_content);
        videoPreViewLayout = view.findViewById(R.id.fl_middle_content);
        videoRow1 = view.findViewById(R.id.ll_video_row1);
        videoRow2 = view.findViewById(R.id.ll_video_row2);
        videoRow1Other = view.findViewById(R.id.ll_video_row1_other);
        ijkVideoView1 = view.findViewById(R.id.ijk_videoView1);
        ijkVideoView2 = view.findViewById(R.id.ijk_videoView2);
        ijkVideoView3 = view.findViewById(R.id.ijk_videoView3);
        videoView1 = view.findViewById(R.id.wlsurfaceview1);
        videoView2 = view.findViewById(R.id.wlsurfaceview2);
        videoView3 = view.findViewById(R.id.wlsurfaceview3);
        videoView4 = view.findViewById(R.id.wlsurfaceview4);
        videoView5 = view.findViewById(R.id.wlsurfaceview5);
        videoView6 = view.findViewById(R.id.wlsurfaceview6);
        videoPreview = view.findViewById(R.id.video_preview);
        ivRecord = view.findViewById(R.id.iv_video_preview_record);
        ivTakePicture = view.findViewById(R.id.iv_video_preview_take_picture);
        checkBox = view.findViewById(R.id.cb_play_loop);
        tvPlayLoop = view.findViewById(R.id.tv_play_loop);
        btnAudioBroadcast = view.findViewById(R.id.btn_audio_broadcast);

        ivScreenOne = view.findViewById(R.id.iv_split_screen_one);
        ivScreenFour = view.findViewById(R.id.iv_split_screen_four);
        ivScreenSix = view.findViewById(R.id.iv_split_screen_six);
        ivScreenSixOther = view.findViewById(R.id.iv_split_screen_six_other);
        ivPreviewZoom = view.findViewById(R.id.iv_video_preview_zoom);

        // All these controls route to onClick, which switches on the view id.
        ivScreenOne.setOnClickListener(this);
        ivScreenFour.setOnClickListener(this);
        ivScreenSix.setOnClickListener(this);
        ivScreenSixOther.setOnClickListener(this);
        ivPreviewZoom.setOnClickListener(this);
        btnCallOut.setOnClickListener(this);
        tvPlayLoop.setOnClickListener(this);
        btnAudioBroadcast.setOnClickListener(this);

        etInputCallNum.addTextChangedListener(new SimpleTextWatchImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Because of the trim, a number made only of spaces counts as empty when the call
                // button checks it.
                mCallNum = editable.toString().trim();
            }
        });
        // The switch saves its state and starts or stops rotation. It also fires when
        // onActivityCreated restores the saved state, which is why mLoopDuration is loaded first
        // there.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.iTag(TAG,"onCheckedChanged: isChecked=" + isChecked);
                mSpUtils.put(ConstantValue.LOOP_ENABLE,isChecked);
                // Queues a tick only when none is pending, so a countdown already running keeps
                // its deadline; with 5 minutes the first tick comes 300000 ms later. When the
                // switch is off, or no interval is set, the else branch drops any pending tick.
                if (isChecked && mLoopDuration > 0) {
                    if (!mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        Log.d(TAG,"onCheckedChanged: " + mLoopDuration + "分钟后开始轮询");
                        mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                                mLoopDuration * 60 * 1000);
                    }
                } else {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for registering and unregistering the receiver, and later for building dialogs and
        // popups.
        activity = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.ACTION_VIDEO_FRAGMENT_STOP_PLAY);
        intentFilter.addAction(ConstantValue.ACTION_VIDEO_LINKAGE_OVER);
        intentFilter.addAction(ConstantValue.ACTION_CALL_STATUS);
        // Unregistered in onDestroyView, so the stop, linkage-over and call-status broadcasts
        // reach this fragment only while its view exists.
        activity.registerReceiver(mReceiver, intentFilter);

        // Loaded before the switch is restored, because setChecked can fire the checkbox listener,
        // which reads mLoopDuration to decide whether to queue a tick.
        mLoopDuration = mSpUtils.getInt(ConstantValue.LOOP_DURATION, 0);
        // 0 shows the hint text; otherwise the label reads, for example, "轮询间隔: 5分钟".
        tvPlayLoop.setText(mLoopDuration == 0 ? "轮询间隔设置" : "轮询间隔: " + mLoopDuration + "分钟");
        checkBox.setChecked(mSpUtils.getBoolean(ConstantValue.LOOP_ENABLE));

        // Attaches the player listeners and then plays the saved layout through initPlayVideo.
        initVideoView();
        // 监控列表点击事件
        lvAreaInfo.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Resolves the tapped child to a camera and asks the server for its play URL. The
            // reply, not this method, starts playback through startPlayVideo.
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition
                    , int childPosition, long id) {
                Log.i(TAG, "onChildClick: >>>>");
                // Until the list reply is parsed there is nothing to index, so the click is
                // ignored.
                if (mMonitorList == null) {
                    return false;
                }
                // groupPosition and childPosition index the same list the adapter was built from,
                // since mMonitorList is the list passed to MonitorExpandableListAdapter.
                List<VideoMonitor.ChildrenBean> children = mMonitorList.get(groupPosition).getChildren();
                if (children == null || children.size() == 0) {
                    return false;
                }

                // A null child entry is ignored, like an empty group.
                VideoMonitor.ChildrenBean childrenBean = children.get(childPosition);
                if (childrenBean == null) {
                    return false;
                }

                // 0 关闭 1 开启
                int audio = childrenBean.getAudio();

                // param1为设备编号，param2为通道编号
                String deviceId = childrenBean.getDeviceId();
                String channelId = childrenBean.getChannelId();

                // The type picks the request. "GB" sends deviceId and channelId, "stream" sends
                // app and stream, and any other or empty type sends nothing. Both checks run, but
                // a type can match only one of them.
                String type = childrenBean.getType();
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("GB")) {
                        requestGBVideoUrl(deviceId, channelId, audio);
                    }
                }

                // param1为应用名，param2为流ID
                String app = childrenBean.getApp();
                String stream = childrenBean.getStream();

                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("stream")) {
                        requestPushPullStreamUrl(app, stream, audio);
                    }
                }
                // Returning false leaves the click unconsumed in every branch.
                return false;
            }
        });
        // 获取监控列表数据
        requestVideoMonitorList();
        // 获取音频列表
        requestAudioList();
    }

    /**
     * Asks the server for the play URL of an app and stream pair, and hands it, with the audio
     * flag appended, to startPlayVideo. An empty app or stream stops here with a toast, and
     * nothing is sent.
     */
    private void requestPushPullStreamUrl(String app, String stream, int audio) {
        if (TextUtils.isEmpty(app) || TextUtils.isEmpty(stream)) {
            ToastUtils.showShort("请求参数不能为空！");
            return;
        }
        LogUtils.iTag(TAG, "requestPushPullStreamUrl: app=" + app + ", streamId=" + stream);
        // Every request in this class posts form parameters with the saved token in a header. This
        // one uses method play_url and type stream.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play_url")
                .addParam("type", "stream")
                .addParam("param1", app)
                .addParam("param2", stream)
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object obj) {
                // A reply can arrive after the fragment has left its activity; isDetached makes
                // such late replies do nothing.
                if (isDetached()) {
                    return;
                }
                // JsonResultCallback hands over the reply's payload; null means no URL was
                // returned.
                if (obj == null) {
                    Log.i(TAG, "requestGBVideoUrl parseJsonData: obj is null.");
                    ToastUtils.showShort("获取播放路径为空！");
                    return;
                }
                // The payload itself is used as the URL string.
                String videoUrl = obj.toString();
                LogUtils.iTag(TAG, "requestVideoUrl: " + videoUrl);

                // An empty string payload is treated like a null one.
                if (TextUtils.isEmpty(videoUrl)) {
                    ToastUtils.showShort("获取播放路径为空！");
                    return;
                }
                // Appending the flag makes the URL carry its own mute setting. A URL u becomes u +
                // "?1" for audio on and u + "?0" for audio off, and onPrepared reads the flag
                // back.
                videoUrl += "?" + audio;
                // app and stream become the tile tag "app-stream" when the URL lands in a tile.
                startPlayVideo(videoUrl, app, stream);
            }
        });
    }

    /**
     * 获取监控列表
     */
    private void requestVideoMonitorList() {
        // Fetches the camera tree with method list. On a non-empty result it fills the expandable
        // list and then requests the rotation URLs, so those are fetched only after the tree
        // succeeds.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "list")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object obj) {
                if (isDetached()) {
                    return;
                }
                // The payload is turned back into JSON text so Gson can parse it into the typed
                // list below.
                String data = GsonUtil.toJson(obj);
                LogUtils.iTag(TAG, "requestVideoMonitorList: " + data);

                if (GsonUtil.isEmpty(data)) {
                    ToastUtils.showShort("没有监控数据！");
                    return;
                }

                // The anonymous TypeToken subclass keeps the generic type List<VideoMonitor> for
                // Gson.
                List<VideoMonitor> monitorList = GsonUtil.fromJson(data, new TypeToken<List<VideoMonitor>>() {
                });
                // null means parsing failed, and an empty list means the server returned no
                // cameras. Each gets its own toast, and both leave the previous list and adapter
                // in place.
                if (monitorList == null) {
                    ToastUtils.showShort("数据解析异常！");
                    return;
                }
                if (monitorList.size() == 0) {
                    ToastUtils.showShort("监控列表数据为空！");
                    return;
                }
                // The field and the adapter share this list, which is how onChildClick can index
                // it by position.
                mMonitorList = monitorList;
                lvAreaInfo.setAdapter(new MonitorExpandableListAdapter(activity, monitorList));
                // Chained here so rotation only starts when there is a tree to go with it.
                requestAllVideoUrls();
            }
        });
    }

    /**
     * Fetches every stream URL with method all_url, builds mAllVideoUrls from the reply and queues
     * the first rotation tick when rotation is enabled. A reply that is empty, or is not a JSON
     * array, leaves the previous list untouched.
     */
    private void requestAllVideoUrls() {
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "all_url")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object obj) {
                if (isDetached()) {
                    return;
                }
                String data = GsonUtil.toJson(obj);
                LogUtils.iTag(TAG, "requestAllVideoUrls: " + data);

                // Unlike the camera list, an empty URL reply is silent.
                if (GsonUtil.isEmpty(data)) {
                    return;
                }

                try {
                    // Parsed with org.json rather than Gson because each entry is read loosely
                    // with opt methods: an absent key yields an empty string or 0 instead of an
                    // error.
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    // The list is replaced only after a non-empty array is seen. Entries that are
                    // not objects, or have no url, are skipped, so the new list can still end up
                    // empty.
                    mAllVideoUrls = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        if (jsonObj == null) {
                            continue;
                        }
                        String url = jsonObj.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        // An absent audio key reads as 0, so such a stream plays muted.
                        int audio = jsonObj.optInt("audio");
                        // Same "?" flag format as single plays, so rotation and single plays share
                        // the mute logic in onPrepared.
                        url = url + "?" + audio;
                        mAllVideoUrls.add(url);
                    }
                    LogUtils.iTag(TAG, "requestAllVideoUrls: mAllVideoUrls size is " + mAllVideoUrls.size());

                    //轮询间隔设置
                    if (checkBox.isChecked() && mLoopDuration > 0 &&
                            mAllVideoUrls.size() > 0) {
                        // The first tick comes one full interval after the list arrives, not at
                        // once; with 3 minutes that is 180000 ms.
                        mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP, mLoopDuration * 60 * 1000);
                    }
                } catch (JSONException e) {
                    // A malformed array is only logged, and rotation then keeps the previous list
                    // or stays off.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取播放路径
     *
     * @param deviceId  设备编号
     * @param channelId 通道编号
     * @param audio     是否要音频：0 关闭 1 开启
     */
    private void requestGBVideoUrl(String deviceId, String channelId, int audio) {
        // Same request as the stream variant, but with type GB and the device and channel ids. The
        // reply path, the flag append and the tag format match.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play_url")
                .addParam("type", "GB")
                .addParam("param1", deviceId)
                .addParam("param2", channelId)
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object obj) {
                if (isDetached()) {
                    return;
                }
                if (obj == null) {
                    Log.i(TAG, "requestGBVideoUrl parseJsonData: obj is null.");
                    ToastUtils.showShort("获取播放路径为空！");
                    return;
                }
                String videoUrl = obj.toString();
                LogUtils.iTag(TAG, "requestVideoUrl: " + videoUrl);

                if (TextUtils.isEmpty(videoUrl)) {
                    ToastUtils.showShort("获取播放路径为空！");
                    return;
                }
                videoUrl += "?" + audio;
                // deviceId and channelId become the tile tag "deviceId-channelId", which the
                // broadcast button later sends as the id of the target.
                startPlayVideo(videoUrl, deviceId, channelId);
            }
        });
    }

    /**
     * Routes a resolved URL either to the preview or to the selected tile. For a tile it updates
     * the slot field, saves the URL and tag in SPUtils and starts playback; tiles that are not
     * selected keep playing what they had.
     */
    private void startPlayVideo(String videoUrl, String param1, String param2) {
        LogUtils.iTag(TAG, "startPlayVideo: param1=" + param1 + ", param2=" + param2 + ", videoUrl=" + videoUrl);
        // 单屏预览时直接播放
        if (videoPreViewLayout.getVisibility() == View.VISIBLE) {
            // 停止轮询
            mResumePlayHandler.removeCallbacksAndMessages(null);
            // Preview plays are not stored in any slot, so closing the preview brings back the
            // grid's saved streams.
            videoPreview.setVideoPath(videoUrl);
            return;
        }

        // 给当前选中的播放窗口赋值并播放
        if (videoView1.isSelected()) {
            // The slot field, saved URL, saved tag and tile tag change together, so a restart, a
            // replay and a broadcast all agree on what this tile shows.
            mVideoUrl1 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
            // The tag is the two request parameters joined by "-"; for example "D1" and "C2" give
            // "D1-C2".
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW1, param1 + "-" + param2);
            videoView1.setTag(param1 + "-" + param2);
            // The render view is set again because a tile whose slot was empty was left with
            // RENDER_NONE and would have no surface to draw on.
            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView1.setVideoPath(videoUrl);
        }
        // Each check is independent, but cancelAllSelect runs before every setSelected(true) in
        // this class, so at most one tile matches.
        if (videoView2.isSelected()) {
            mVideoUrl2 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW2, param1 + "-" + param2);
            videoView2.setTag(param1 + "-" + param2);
            videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView2.setVideoPath(videoUrl);
        }
        if (videoView3.isSelected()) {
            mVideoUrl3 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW3, param1 + "-" + param2);
            videoView3.setTag(param1 + "-" + param2);
            videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView3.setVideoPath(videoUrl);
        }
        if (videoView4.isSelected()) {
            // In the "4" layout videoView4 shows slot 3 and videoView5 slot 4.
            if (mSplitScreenNum.equals("4")) {
                // Writing URL_VIDEO_VIEW3 here keeps a later "6" or "6-1" layout in line with what
                // videoView4 showed in "4".
                mVideoUrl3 = videoUrl;
                mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW3, param1 + "-" + param2);
            } else {
                mVideoUrl4 = videoUrl;
                mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW4, param1 + "-" + param2);
            }
            videoView4.setTag(param1 + "-" + param2);
            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView4.setVideoPath(videoUrl);
        }
        if (videoView5.isSelected()) {
            if (mSplitScreenNum.equals("4")) {
                mVideoUrl4 = videoUrl;
                mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW4, param1 + "-" + param2);
            } else {
                mVideoUrl5 = videoUrl;
                mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW5, param1 + "-" + param2);
            }
            videoView5.setTag(param1 + "-" + param2);
            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView5.setVideoPath(videoUrl);
        }
        if (videoView6.isSelected()) {
            mVideoUrl6 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW6, param1 + "-" + param2);
            videoView6.setTag(param1 + "-" + param2);
            videoView6.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView6.setVideoPath(videoUrl);
        }

        // The "6-1" first-row tiles store into slots 1..3, the same slots videoView1..3 use in the
        // other layouts.
        if (ijkVideoView1.isSelected()) {
            mVideoUrl1 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW1, param1 + "-" + param2);
            ijkVideoView1.setTag(param1 + "-" + param2);
            ijkVideoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView1.setVideoPath(videoUrl);
        }
        if (ijkVideoView2.isSelected()) {
            mVideoUrl2 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW2, param1 + "-" + param2);
            ijkVideoView2.setTag(param1 + "-" + param2);
            ijkVideoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView2.setVideoPath(videoUrl);
        }
        if (ijkVideoView3.isSelected()) {
            mVideoUrl3 = videoUrl;
            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
            mSpUtils.put(ConstantValue.TAG_VIDEO_VIEW3, param1 + "-" + param2);
            ijkVideoView3.setTag(param1 + "-" + param2);
            ijkVideoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView3.setVideoPath(videoUrl);
        }
    }

    /**
     * Gives all nine tiles the same three kinds of listener, differing only in which slot they
     * read and which slot they record as selected, then plays the saved layout. Running it again
     * would only replace the listeners.
     */
    private void initVideoView() {
        // Only a non-empty saved tag is applied here. restoreTileTags, called by the resume
        // methods, later sets every tag again, including null for empty slots.
        if (!TextUtils.isEmpty(mTAG1)) {
            videoView1.setTag(mTAG1);
        }
        // A surface render view is needed before any stream can be shown; empty slots lose it
        // again in the resume methods.
        videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView1.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // start() is called here, so every successful setVideoPath on a tile leads to
                // playback once preparation ends.
                iMediaPlayer.start();
                String uri = videoView1.getVideoUri().toString();
                Log.i(TAG, "videoView1 onPrepared: videoUri=" + uri);

                // The audio flag is the text after the first "?": "1" unmutes both channels and
                // anything else, such as "0", mutes. A URL without "?" keeps the player's own
                // volume. A URL that already held a query compares its whole remainder, and only
                // an exact "1" unmutes.
                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        // Queues a replay of this tile five seconds later, with the slot URL as it is now. A retry
        // that fails again calls this listener again, so a dead stream keeps being retried until
        // it plays or the messages are cleared.
        videoView1.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView1 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                // arg1 is the tile number. The handler needs it in the "4" layout, where it maps
                // tiles to slots, and to single out the preview, which uses 7.
                msg.arg1 = 1;
                // obj is the tile the handler replays outside the "4" layout.
                msg.obj = videoView1;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl1);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        // A single click selects this tile and records slot 1; a double click also moves its
        // stream into the full preview. Selection is what startPlayVideo and the broadcast button
        // look at.
        videoView1.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                cancelAllSelect();
                videoView1.setSelected(true);
                mCurrentSelect = 1;
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 1;
                cancelAllSelect();
                videoView1.setSelected(true);
                // The preview takes the tile's current URI, so it plays whatever this tile had,
                // stream and audio flag included.
                initVideoPreview(videoView1);
            }
        });

        // videoView2 and videoView3 repeat the videoView1 wiring with slots 2 and 3.
        if (!TextUtils.isEmpty(mTAG2)) {
            videoView2.setTag(mTAG2);
        }
        videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView2.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = videoView2.getVideoUri().toString();
                Log.i(TAG, "videoView2 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoView2.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView2 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 2;
                msg.obj = videoView2;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl2);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        videoView2.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                cancelAllSelect();
                videoView2.setSelected(true);
                mCurrentSelect = 2;
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 2;
                cancelAllSelect();
                videoView2.setSelected(true);
                initVideoPreview(videoView2);
            }
        });

        if (!TextUtils.isEmpty(mTAG3)) {
            videoView3.setTag(mTAG3);
        }
        videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView3.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = videoView3.getVideoUri().toString();
                Log.i(TAG, "videoView3 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoView3.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView3 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 3;
                msg.obj = videoView3;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl3);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        videoView3.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                mCurrentSelect = 3;
                cancelAllSelect();
                videoView3.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 3;
                cancelAllSelect();
                videoView3.setSelected(true);
                initVideoPreview(videoView3);
            }
        });

        // videoView4 and videoView5 differ from the others: what they record and retry depends on
        // mSplitScreenNum at the moment of the event, since in "4" they show slots 3 and 4.
        if (!TextUtils.isEmpty(mTAG4)) {
            videoView4.setTag(mTAG4);
        }
        videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView4.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = videoView4.getVideoUri().toString();
                Log.i(TAG, "videoView4 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoView4.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView4 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 4;
                msg.obj = videoView4;
                Bundle bundle = new Bundle();
                // The slot URL is picked when the error fires; in "4" that is mVideoUrl3. When the
                // message later runs, the "4" path of the handler reads the slot field again.
                bundle.putString("videoUrl", mSplitScreenNum.equals("4") ? mVideoUrl3 : mVideoUrl4);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        videoView4.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                // mCurrentSelect holds a slot number, not a tile number, so the resume methods can
                // select the right tile after a layout change. In "4" this tile records 3,
                // otherwise 4.
                mCurrentSelect = mSplitScreenNum.equals("4") ? 3 : 4;
                cancelAllSelect();
                videoView4.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = mSplitScreenNum.equals("4") ? 3 : 4;
                cancelAllSelect();
                videoView4.setSelected(true);
                initVideoPreview(videoView4);
            }
        });

        if (!TextUtils.isEmpty(mTAG5)) {
            videoView5.setTag(mTAG5);
        }
        videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView5.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = videoView5.getVideoUri().toString();
                Log.i(TAG, "videoView5 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoView5.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView5 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 5;
                msg.obj = videoView5;
                Bundle bundle = new Bundle();
                // Same mapping as videoView4, one slot higher: mVideoUrl4 in "4", mVideoUrl5
                // otherwise.
                bundle.putString("videoUrl", mSplitScreenNum.equals("4") ? mVideoUrl4 : mVideoUrl5);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        videoView5.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                // In "4" this records 4; the default branch of resumeFourScreenVideoView selects
                // videoView5 for any slot above 3.
                mCurrentSelect = mSplitScreenNum.equals("4") ? 4 : 5;
                cancelAllSelect();
                videoView5.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = mSplitScreenNum.equals("4") ? 4 : 5;
                cancelAllSelect();
                videoView5.setSelected(true);
                initVideoPreview(videoView5);
            }
        });

        // videoView6 shows slot 6 in both six-tile layouts and is hidden in "4" and "1".
        if (!TextUtils.isEmpty(mTAG6)) {
            videoView6.setTag(mTAG6);
        }
        videoView6.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        videoView6.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = videoView6.getVideoUri().toString();
                Log.i(TAG, "videoView6 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoView6.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "videoView6 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 6;
                msg.obj = videoView6;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl6);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        videoView6.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                mCurrentSelect = 6;
                cancelAllSelect();
                videoView6.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 6;
                cancelAllSelect();
                videoView6.setSelected(true);
                initVideoPreview(videoView6);
            }
        });

        // The ijk tiles share slots 1..3 with videoView1..3, so they start from the same saved
        // tags and URLs.
        if (!TextUtils.isEmpty(mTAG1)) {
            ijkVideoView1.setTag(mTAG1);
        }
        ijkVideoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        ijkVideoView1.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = ijkVideoView1.getVideoUri().toString();
                Log.i(TAG, "ijkVideoView1 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        ijkVideoView1.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "ijkVideoView1 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                // arg1 1 is the same tile number videoView1 uses. Outside "4" the handler replays
                // msg.obj, so this ijk tile itself is replayed.
                msg.arg1 = 1;
                msg.obj = ijkVideoView1;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl1);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        ijkVideoView1.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                mCurrentSelect = 1;
                cancelAllSelect();
                ijkVideoView1.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 1;
                cancelAllSelect();
                ijkVideoView1.setSelected(true);
                initVideoPreview(ijkVideoView1);
            }
        });

        if (!TextUtils.isEmpty(mTAG2)) {
            ijkVideoView2.setTag(mTAG2);
        }
        ijkVideoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        ijkVideoView2.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = ijkVideoView2.getVideoUri().toString();
                Log.i(TAG, "ijkVideoView2 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        ijkVideoView2.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "ijkVideoView2 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 2;
                msg.obj = ijkVideoView2;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl2);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        ijkVideoView2.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                mCurrentSelect = 2;
                cancelAllSelect();
                ijkVideoView2.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 2;
                cancelAllSelect();
                ijkVideoView2.setSelected(true);
                initVideoPreview(ijkVideoView2);
            }
        });

        if (!TextUtils.isEmpty(mTAG3)) {
            ijkVideoView3.setTag(mTAG3);
        }
        ijkVideoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        ijkVideoView3.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                String uri = ijkVideoView3.getVideoUri().toString();
                Log.i(TAG, "ijkVideoView3 onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        ijkVideoView3.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.eTag(TAG, "ijkVideoView3 onError: " + what + ", " + extra);
                //恢复播放，5秒发一次
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 3;
                msg.obj = ijkVideoView3;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", mVideoUrl3);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        ijkVideoView3.setVideoViewClickListener(new IjkVideoView.VideoViewClickListener() {
            @Override
            public void onSingleClick() {
                mCurrentSelect = 3;
                cancelAllSelect();
                ijkVideoView3.setSelected(true);
            }

            @Override
            public void onDoubleClick() {
                mCurrentSelect = 3;
                cancelAllSelect();
                ijkVideoView3.setSelected(true);
                initVideoPreview(ijkVideoView3);
            }
        });

        // 数据初始化
        initPlayVideo();
    }

    /**
     * 默认六分屏
     */
    private void initPlayVideo() {
        // Restores the saved layout, or "6" when none was saved. Every case selects a tile first,
        // and then the resume method selects again by mCurrentSelect, which is 1 on first use; in
        // "1" that is always videoView1. An unknown saved value leaves every tile as it is.
        mSplitScreenNum = mSpUtils.getString(ConstantValue.SPLIT_SCREEN, "6");
        switch (mSplitScreenNum) {
            case "1":
                cancelAllSelect();
                videoView1.setSelected(true);
                resumeOneScreenVideoView();
                break;
            case "4":
                cancelAllSelect();
                videoView1.setSelected(true);
                resumeFourScreenVideoView();
                break;
            case "6":
                cancelAllSelect();
                videoView1.setSelected(true);
                resumeSixScreenVideoView();
                break;
            case "6-1":
                cancelAllSelect();
                // In "6-1" ijkVideoView1 takes the first selection, since videoView1 is hidden
                // there.
                ijkVideoView1.setSelected(true);
                resumeOtherSixScreenVideoView();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selected state of all nine tiles. Calling it before each setSelected(true) keeps
     * at most one tile selected, which startPlayVideo and the broadcast button depend on.
     */
    private void cancelAllSelect() {
        videoView1.setSelected(false);
        videoView2.setSelected(false);
        videoView3.setSelected(false);
        videoView4.setSelected(false);
        videoView5.setSelected(false);
        videoView6.setSelected(false);
        ijkVideoView1.setSelected(false);
        ijkVideoView2.setSelected(false);
        ijkVideoView3.setSelected(false);
    }

    /**
     * Gives each tile the saved tag of the slot it shows in the current layout, so 音乐广播 and 喊话
     * target the camera it plays: in "4" videoView4 and videoView5 show slots 3 and 4, and
     * ijkVideoView1..3 show slots 1..3.
     */
    private void restoreTileTags() {
        boolean four = mSplitScreenNum.equals("4");
        videoView1.setTag(slotTag(ConstantValue.TAG_VIDEO_VIEW1));
        videoView2.setTag(slotTag(ConstantValue.TAG_VIDEO_VIEW2));
        videoView3.setTag(slotTag(ConstantValue.TAG_VIDEO_VIEW3));
        videoView4.setTag(slotTag(four ? ConstantValue.TAG_VIDEO_VIEW3 : ConstantValue.TAG_VIDEO_VIEW4));
        videoView5.setTag(slotTag(four ? ConstantValue.TAG_VIDEO_VIEW4 : ConstantValue.TAG_VIDEO_VIEW5));
        videoView6.setTag(slotTag(ConstantValue.TAG_VIDEO_VIEW6));
        // videoView1..3 hold the tags of slots 1..3 in every layout, so the ijk tiles copy them
        // instead of reading SPUtils again.
        ijkVideoView1.setTag(videoView1.getTag());
        ijkVideoView2.setTag(videoView2.getTag());
        ijkVideoView3.setTag(videoView3.getTag());
    }

    /** @return the tag saved under the key, or null when none is, as a tile without a camera has */
    private String slotTag(String key) {
        String tag = mSpUtils.getString(key);
        return TextUtils.isEmpty(tag) ? null : tag;
    }

    /**
     * Shows the six-tile grid. The "6-1" tiles are stopped first. Each videoView then plays its
     * slot, or loses its render view when the slot is empty. Finally all rows are shown and the
     * slot in mCurrentSelect is selected again.
     */
    private void resumeSixScreenVideoView() {
        restoreTileTags();
        // The ijk tiles are stopped and their row hidden, since videoView1..3 play slots 1..3 in
        // this layout.
        ijkVideoView1.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView1.stopPlayback();
        ijkVideoView2.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView2.stopPlayback();
        ijkVideoView3.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView3.stopPlayback();
        videoRow1Other.setVisibility(View.GONE);

        // For an empty slot, RENDER_NONE removes the tile's surface; startLoopPlay or
        // startPlayVideo gives one back before playing there.
        if (!TextUtils.isEmpty(mVideoUrl1)) {
            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView1.setVideoPath(mVideoUrl1);
        } else {
            videoView1.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl2)) {
            videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView2.setVideoPath(mVideoUrl2);
        } else {
            videoView2.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl3)) {
            videoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView3.setVideoPath(mVideoUrl3);
        } else {
            videoView3.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl4)) {
            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView4.setVideoPath(mVideoUrl4);
        } else {
            videoView4.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl5)) {
            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView5.setVideoPath(mVideoUrl5);
        } else {
            videoView5.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl6)) {
            videoView6.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView6.setVideoPath(mVideoUrl6);
        } else {
            videoView6.setRender(IjkVideoView.RENDER_NONE);
        }
        // The split buttons compare exactly these visibilities to skip a layout that is already
        // shown.
        videoView1.setVisibility(View.VISIBLE);
        videoView2.setVisibility(View.VISIBLE);
        videoView3.setVisibility(View.VISIBLE);
        videoView4.setVisibility(View.VISIBLE);
        videoView5.setVisibility(View.VISIBLE);
        videoView6.setVisibility(View.VISIBLE);
        videoRow1.setVisibility(View.VISIBLE);
        videoRow2.setVisibility(View.VISIBLE);
        cancelAllSelect();
        // Values 1..6 of mCurrentSelect map straight to videoView1..6 here; any other value leaves
        // nothing selected.
        switch (mCurrentSelect) {
            case 1:
                videoView1.setSelected(true);
                break;
            case 2:
                videoView2.setSelected(true);
                break;
            case 3:
                videoView3.setSelected(true);
                break;
            case 4:
                videoView4.setSelected(true);
                break;
            case 5:
                videoView5.setSelected(true);
                break;
            case 6:
                videoView6.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the uneven six layout. videoView1..3 and their row are stopped and hidden,
     * ijkVideoView1..3 play slots 1..3 in their own row, and videoView4..6 play slots 4..6 in the
     * second row.
     */
    private void resumeOtherSixScreenVideoView() {
        restoreTileTags();
        videoView1.setRender(IjkVideoView.RENDER_NONE);
        videoView1.stopPlayback();
        videoView2.setRender(IjkVideoView.RENDER_NONE);
        videoView2.stopPlayback();
        videoView3.setRender(IjkVideoView.RENDER_NONE);
        videoView3.stopPlayback();
        videoView1.setVisibility(View.GONE);
        videoView2.setVisibility(View.GONE);
        videoView3.setVisibility(View.GONE);
        videoRow1.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mVideoUrl1)) {
            ijkVideoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView1.setVideoPath(mVideoUrl1);
        } else {
            ijkVideoView1.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl2)) {
            ijkVideoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView2.setVideoPath(mVideoUrl2);
        } else {
            ijkVideoView2.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl3)) {
            ijkVideoView3.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            ijkVideoView3.setVideoPath(mVideoUrl3);
        } else {
            ijkVideoView3.setRender(IjkVideoView.RENDER_NONE);
        }

        // Making this row visible is what later tells the "6-1" button that the layout is already
        // shown.
        videoRow1Other.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mVideoUrl4)) {
            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView4.setVideoPath(mVideoUrl4);
        } else {
            videoView4.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl5)) {
            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView5.setVideoPath(mVideoUrl5);
        } else {
            videoView5.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl6)) {
            videoView6.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView6.setVideoPath(mVideoUrl6);
        } else {
            videoView6.setRender(IjkVideoView.RENDER_NONE);
        }

        videoView4.setVisibility(View.VISIBLE);
        videoView5.setVisibility(View.VISIBLE);
        videoView6.setVisibility(View.VISIBLE);
        videoRow2.setVisibility(View.VISIBLE);
        cancelAllSelect();
        // Slots 1..3 map to the ijk tiles here, and slots 4..6 to videoView4..6.
        switch (mCurrentSelect) {
            case 1:
                ijkVideoView1.setSelected(true);
                break;
            case 2:
                ijkVideoView2.setSelected(true);
                break;
            case 3:
                ijkVideoView3.setSelected(true);
                break;
            case 4:
                videoView4.setSelected(true);
                break;
            case 5:
                videoView5.setSelected(true);
                break;
            case 6:
                videoView6.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows four tiles. videoView3 and videoView6 are stopped and hidden, which leaves videoView1
     * and videoView2 on slots 1 and 2, and videoView4 and videoView5 on slots 3 and 4. Slots 5 and
     * 6 keep their saved URLs but are not played.
     */
    private void resumeFourScreenVideoView() {
        restoreTileTags();
        ijkVideoView1.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView1.stopPlayback();
        ijkVideoView2.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView2.stopPlayback();
        ijkVideoView3.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView3.stopPlayback();
        videoRow1Other.setVisibility(View.GONE);
        videoView3.setRender(IjkVideoView.RENDER_NONE);
        videoView3.stopPlayback();
        videoView6.setRender(IjkVideoView.RENDER_NONE);
        videoView6.stopPlayback();
        videoView3.setVisibility(View.GONE);
        videoView6.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mVideoUrl1)) {
            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView1.setVideoPath(mVideoUrl1);
        } else {
            videoView1.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl2)) {
            videoView2.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView2.setVideoPath(mVideoUrl2);
        } else {
            videoView2.setRender(IjkVideoView.RENDER_NONE);
        }
        // Slot 3 plays on videoView4 and slot 4 on videoView5. startPlayVideo, the click listeners
        // and the replay handler use the same mapping in "4".
        if (!TextUtils.isEmpty(mVideoUrl3)) {
            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView4.setVideoPath(mVideoUrl3);
        } else {
            videoView4.setRender(IjkVideoView.RENDER_NONE);
        }
        if (!TextUtils.isEmpty(mVideoUrl4)) {
            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView5.setVideoPath(mVideoUrl4);
        } else {
            videoView5.setRender(IjkVideoView.RENDER_NONE);
        }

        videoView1.setVisibility(View.VISIBLE);
        videoView2.setVisibility(View.VISIBLE);
        videoView4.setVisibility(View.VISIBLE);
        videoView5.setVisibility(View.VISIBLE);
        videoRow1.setVisibility(View.VISIBLE);
        videoView2.setVisibility(View.VISIBLE);
        videoRow2.setVisibility(View.VISIBLE);
        cancelAllSelect();
        // Slots 1 and 2 select their own tiles, and slot 3 selects videoView4. Every other value,
        // including 5 and 6 left over from a six layout, selects videoView5.
        switch (mCurrentSelect) {
            case 1:
                videoView1.setSelected(true);
                break;
            case 2:
                videoView2.setSelected(true);
                break;
            case 3:
                videoView4.setSelected(true);
                break;
            default:
                videoView5.setSelected(true);
                break;
        }
    }

    /**
     * Shows only videoView1, on slot 1. The other eight tiles are stopped and lose their render
     * views, and the other tiles and rows are hidden. videoView1 is then always the selected tile.
     */
    private void resumeOneScreenVideoView() {
        restoreTileTags();
        ijkVideoView1.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView1.stopPlayback();
        ijkVideoView2.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView2.stopPlayback();
        ijkVideoView3.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView3.stopPlayback();
        videoRow1Other.setVisibility(View.GONE);
        videoView2.setRender(IjkVideoView.RENDER_NONE);
        videoView2.stopPlayback();
        videoView3.setRender(IjkVideoView.RENDER_NONE);
        videoView3.stopPlayback();
        videoView4.setRender(IjkVideoView.RENDER_NONE);
        videoView4.stopPlayback();
        videoView5.setRender(IjkVideoView.RENDER_NONE);
        videoView5.stopPlayback();
        videoView6.setRender(IjkVideoView.RENDER_NONE);
        videoView6.stopPlayback();
        videoView2.setVisibility(View.GONE);
        videoView3.setVisibility(View.GONE);
        videoView4.setVisibility(View.GONE);
        videoView5.setVisibility(View.GONE);
        videoView6.setVisibility(View.GONE);
        // With both other rows gone and the first row visible, the one-screen button sees this
        // layout as already shown.
        videoRow2.setVisibility(View.GONE);

        videoRow1.setVisibility(View.VISIBLE);
        videoView1.setVisibility(View.VISIBLE);

        // Slot 1 plays here; when it is empty, videoView1 is left without a render view until the
        // rotation loop or a manual play gives it one back.
        if (!TextUtils.isEmpty(mVideoUrl1)) {
            videoView1.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoView1.setVideoPath(mVideoUrl1);
        } else {
            videoView1.setRender(IjkVideoView.RENDER_NONE);
        }
        // mCurrentSelect is left unchanged, so switching back to a larger layout selects again the
        // slot that was chosen there before.
        cancelAllSelect();
        videoView1.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_local_call_out:
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // Both the typed number and the registered local seat are required, and each one
                // that is absent gets its own toast.
                if (TextUtils.isEmpty(mCallNum)) {
                    ToastUtils.showShort("请输入号码！");
                    return;
                }
                if (TextUtils.isEmpty(mLocalNum)) {
                    ToastUtils.showShort("未注册本地坐席！");
                    return;
                }
                Core linphoneCore = ZHPhoneManager.getCore();
                // A call is placed only when the SIP core exists and has no current call;
                // otherwise the click does nothing and shows nothing.
                if (linphoneCore != null && linphoneCore.getCurrentCall() == null) {
                    CallManager callManager = ZHPhoneManager.getCallManager();
                    if (callManager != null) {
                        // The typed number is passed as both arguments of newOutgoingCall.
                        callManager.newOutgoingCall(mCallNum, mCallNum);
                    }
                }
                break;
            case R.id.iv_split_screen_one:
                // These visibilities are exactly what resumeOneScreenVideoView leaves, so pressing
                // the button again while in "1" does nothing.
                if (videoRow1Other.getVisibility() == View.GONE && videoRow2.getVisibility() == View.GONE
                        && videoRow1.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The choice is saved before the grid is redrawn, so initPlayVideo restores it on
                // the next start.
                mSplitScreenNum = "1";
                mSpUtils.put(ConstantValue.SPLIT_SCREEN, mSplitScreenNum);
                resumeOneScreenVideoView();

                // Any pending tick is dropped and a new one queued, so each layout switch restarts
                // the countdown from a full interval, while mLastPlayIndex stays where it was.
                if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    Log.d(TAG, "点击切换为一分屏: 移除之前的轮询消息");
                }
                if (checkBox.isChecked() && mLoopDuration > 0) {
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                    Log.d(TAG, "点击切换为一分屏: 发送轮询消息");
                }
                break;
            case R.id.iv_split_screen_six_other:
                // Only "6-1" shows this row, so a visible row means there is nothing to do.
                if (videoRow1Other.getVisibility() == View.VISIBLE) {
                    return;
                }
                mSplitScreenNum = "6-1";
                mSpUtils.put(ConstantValue.SPLIT_SCREEN, mSplitScreenNum);
                resumeOtherSixScreenVideoView();

                if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    Log.d(TAG, "点击切换为不规则六分屏: 移除之前的轮询消息");
                }
                if (checkBox.isChecked() && mLoopDuration > 0) {
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                    Log.d(TAG, "点击切换为不规则六分屏: 发送轮询消息");
                }
                break;
            case R.id.iv_split_screen_four:
                // Both rows visible with videoView3 and videoView6 gone is the state
                // resumeFourScreenVideoView leaves. The one-screen state fails the row2 test, so
                // it can switch.
                if (videoRow1.getVisibility() == View.VISIBLE && videoRow2.getVisibility() == View.VISIBLE
                        && videoView3.getVisibility() == View.GONE && videoView6.getVisibility() == View.GONE) {
                    return;
                }
                mSplitScreenNum = "4";
                mSpUtils.put(ConstantValue.SPLIT_SCREEN, mSplitScreenNum);
                resumeFourScreenVideoView();

                if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    Log.d(TAG, "点击切换为四分屏: 移除之前的轮询消息");
                }
                if (checkBox.isChecked() && mLoopDuration > 0) {
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                    Log.d(TAG, "点击切换为四分屏: 发送轮询消息");
                }
                break;
            case R.id.iv_split_screen_six:
                // All rows and tiles are visible only in "6". In "6-1" the first row is gone and
                // in "4" videoView3 is, so both of those can switch here.
                if (videoRow1.getVisibility() == View.VISIBLE && videoRow2.getVisibility() == View.VISIBLE
                        && videoView3.getVisibility() == View.VISIBLE && videoView6.getVisibility() == View.VISIBLE) {
                    return;
                }
                mSplitScreenNum = "6";
                mSpUtils.put(ConstantValue.SPLIT_SCREEN, mSplitScreenNum);
                resumeSixScreenVideoView();

                if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    Log.d(TAG, "点击切换为六分屏: 移除之前的轮询消息");
                }
                if (checkBox.isChecked() && mLoopDuration > 0) {
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                    Log.d(TAG, "点击切换为六分屏: 发送轮询消息");
                }
                break;
            case R.id.iv_video_preview_zoom:
                // Closes the preview only when it is open: stops and clears it, shows the grid
                // again and replays the saved layout.
                if (videoPreViewLayout.getVisibility() == View.GONE) {
                    return;
                }
                videoPreview.setRender(IjkVideoView.RENDER_NONE);
                videoPreview.stopPlayback();
                videoPreViewLayout.setVisibility(View.GONE);
                llMiddleContent.setVisibility(View.VISIBLE);

                // Same layout dispatch as initPlayVideo, without reading the layout from SPUtils
                // again or selecting the first tile first.
                switch (mSplitScreenNum) {
                    case "1":
                        resumeOneScreenVideoView();
                        break;
                    case "6":
                        resumeSixScreenVideoView();
                        break;
                    case "4":
                        resumeFourScreenVideoView();
                        break;
                    case "6-1":
                        resumeOtherSixScreenVideoView();
                        break;
                    default:
                        break;
                }
                // 恢复轮询
                if (checkBox.isChecked() && mLoopDuration > 0) {
                    // The countdown restarts from a full interval, since initVideoPreview dropped
                    // the pending tick when the preview opened.
                    if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    }
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP, mLoopDuration * 60 * 1000);
                }
                break;
            case R.id.tv_play_loop:
                // Opens the interval popup; the choice is applied in its item listener.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                showLoopDurationPop();
                break;
            case R.id.btn_audio_broadcast:
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // The broadcast target is the tag of the selected tile, the "param1-param2" from
                // the last play on its slot. A tile whose slot has no saved tag yields null, which
                // stops the request below.
                String parameter = null;
                if (videoView1.isSelected()) {
                    parameter = (String) videoView1.getTag();
                }
                if (videoView2.isSelected()) {
                    parameter = (String) videoView2.getTag();
                }
                if (videoView3.isSelected()) {
                    parameter = (String) videoView3.getTag();
                }
                if (videoView4.isSelected()) {
                    parameter = (String) videoView4.getTag();
                }
                if (videoView5.isSelected()) {
                    parameter = (String) videoView5.getTag();
                }
                if (videoView6.isSelected()) {
                    parameter = (String) videoView6.getTag();
                }

                // The ijk tiles are checked after the videoViews; with one selected tile, only one
                // check sets parameter.
                if (ijkVideoView1.isSelected()) {
                    parameter = (String) ijkVideoView1.getTag();
                }
                if (ijkVideoView2.isSelected()) {
                    parameter = (String) ijkVideoView2.getTag();
                }
                if (ijkVideoView3.isSelected()) {
                    parameter = (String) ijkVideoView3.getTag();
                }

                // Both the target and the audio list must exist before the dialog opens; a list
                // that is still loading counts as absent.
                if (parameter == null || mAudioList == null) {
                    LogUtils.iTag(TAG, "音乐广播 onClick: 设备通道ID参数为空或者音频列表为空。");
                    ToastUtils.showShort("参数为空！");
                    return;
                }
                Log.d(TAG, "音乐广播onClick: parameter=" + parameter);
                // The target is fixed for the dialog's lifetime; selecting another tile later
                // needs a new dialog.
                showChoseAudioDialog(parameter, mAudioList);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the broadcast audio list once, from onActivityCreated, with method audio on the
     * link-data endpoint. A reply that does not parse leaves mAudioList unchanged.
     */
    private void requestAudioList() {
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_LINK_DATA)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "audio")
                .build().execute(new JsonResultCallback() {
            @Override
            public void parseJsonData(Object obj) {
                Log.d(TAG, "requestAudioList: " + GsonUtil.toJson(obj));
                // Same JSON round trip as the camera list: the payload is serialized again and
                // parsed into AudioInfo objects.
                List<AudioInfo> audioList = GsonUtil.fromJson(GsonUtil.toJson(obj),
                        new TypeToken<List<AudioInfo>>() {
                        });
                if (audioList == null) {
                    return;
                }
                // An empty list is stored too, so the dialog can open with no rows.
                mAudioList = audioList;
            }
        });
    }

    /**
     * 显示音频选择对话框
     */
    private void showChoseAudioDialog(final String paramId, List<AudioInfo> audioInfoList) {
        // 重置喊话状态
        mNeedStartShout = true;
        // A new view, dialog and button are built on every open, and mChoseAudioDialog is replaced
        // by the new dialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chose_audio, null);
        RippleView rippleView = view.findViewById(R.id.ripple_view);
        // Stored in the field so the shout callbacks, which run later, can change its label.
        btnShout = view.findViewById(R.id.btn_shout_start);
        Button btnStop = view.findViewById(R.id.btn_stop);
        ListView lvAudio = view.findViewById(R.id.lv_audio);

        // Closing stops the ripple and dismisses; it sends no stop_propaganda or stop_music
        // request.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (rippleView != null) {
                rippleView.stopRipple();
            }
            mChoseAudioDialog.dismiss();
        });

        // Resolves the seat chosen in the activity's seat list, then starts or stops a shout to
        // paramId depending on mNeedStartShout.
        btnShout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // 选择的座席
                MainActivity mainActivity = (MainActivity) getActivity();
                // getActivity is null once the fragment is detached, and the tap then does
                // nothing.
                if (mainActivity == null) {
                    return;
                }
                // The seat list lives in MainActivity, so this cast requires the fragment to be
                // hosted there.
                ListView lvSeats = mainActivity.getLvTelSeats();
                // With no checked seat the tap stops here with a toast.
                if (lvSeats != null && lvSeats.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    ToastUtils.showShort("请选择坐席！");
                    return;
                }
                // The seat numbers are the adapter's data list, indexed by the checked position.
                List<String> tels = ((QuickAdapter<String>) lvSeats.getAdapter()).getDataList();
                // An empty seat list means no seat is registered yet.
                if (tels.size() == 0) {
                    ToastUtils.showShort("电话坐席为空，请注册本地坐席后再试！");
                    return;
                }
                String chosenTel = tels.get(lvSeats.getCheckedItemPosition());
                // The "本地坐席" entry stands for this device's seat and is replaced by the number
                // saved as SIP_NUM.
                if (chosenTel.equals("本地坐席")) {
                    chosenTel = mLocalNum;
                }
                // mNeedStartShout is true after a dialog opens and after a successful stop, and
                // false once a start is sent; the request methods describe how replies change it.
                if (mNeedStartShout) {
                    requestStartShout(paramId, chosenTel, rippleView);
                } else {
                    requestStopShout(paramId, rippleView);
                }
            }
        });
        // Each row shows a 1-based number and the file name, and its play button sends that name
        // with the dialog's target.
        lvAudio.setAdapter(new QuickAdapter<AudioInfo>(getActivity(), R.layout.item_audio_play, audioInfoList) {
            @Override
            protected void convert(BaseAdapterHelper helper, AudioInfo audioInfo) {
                // getPosition is 0-based, so the first row shows 1.
                helper.setText(R.id.tv_index, String.valueOf(helper.getPosition() + 1));
                helper.setText(R.id.tv_audio_file_name, audioInfo.name);
                // Captured on each bind, so a recycled row's button sends the name of the row it
                // now shows.
                final String audioName = audioInfo.name;
                helper.getView(R.id.btn_play_audio).setOnClickListener(v -> {
                    if (FastClickUtils.isFastClick()) {
                        return;
                    }
                    requestPlayAudio(paramId, audioName);
                });
            }
        });
        // Marks the first row as checked when the list opens.
        lvAudio.setItemChecked(0, true);
        // Stop sends stop_music for the same target; it does not affect a shout.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                requestStopPlayAudio(paramId);
            }
        });

        // The dialog size comes from dimension resources and is applied to the window after
        // show().
        int dialogWidth = activity.getResources().getDimensionPixelSize(R.dimen.px1130);
        int dialogHeight = activity.getResources().getDimensionPixelSize(R.dimen.px850);
        mChoseAudioDialog = new Dialog(activity, R.style.FusionDialog);
        mChoseAudioDialog.setContentView(view);
        // Neither the back key nor a touch outside closes the dialog, which leaves the close icon
        // as the only way out.
        mChoseAudioDialog.setCancelable(false);
        mChoseAudioDialog.setCanceledOnTouchOutside(false);
        mChoseAudioDialog.show();

        Window window = mChoseAudioDialog.getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * Stops the shout started by requestStartShout, passing the meeting id from that response, or
     * "" if none was received. mNeedStartShout becomes true only when the stop succeeds; after a
     * failure the shout still runs, so the next tap sends a stop again.
     */
    private void requestStopShout(String paramId, RippleView rippleView) {
        LogUtils.iTag(TAG, "requestStopShout: id=" + paramId + ", meetingId=" + mMeetingId);
        // Already false when reached from the shout button. It is set again so taps while the stop
        // is in flight send another stop rather than a start.
        mNeedStartShout = false;
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "stop_propaganda")
                .addParam("id", paramId)
                .addParam("meeting",TextUtils.isEmpty(mMeetingId) ? "" : mMeetingId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // A failed request leaves the shout running as far as this screen knows, so the
                // label stays on stop.
                if (btnShout != null) {
                    btnShout.setText("停止喊话");
                }
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestStopShout: " + response);

                // Parsed as a JsonResult. null means the body did not parse; any code other than
                // 200 is a refusal, shown with the server's msg or a default text.
                JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                if (jsonResult == null) {
                    if (btnShout != null) {
                        btnShout.setText("停止喊话");
                    }
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (jsonResult.code != 200) {
                    if (btnShout != null) {
                        btnShout.setText("停止喊话");
                    }
                    ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg);
                    return;
                }
                // Only a 200 reply re-arms the start path and stops the ripple.
                mNeedStartShout = true;
                if (btnShout != null) {
                    btnShout.setText("开始喊话");
                }
                if (rippleView != null) {
                    rippleView.stopRipple();
                }
                ToastUtils.showShort("执行成功！");
            }
        });
    }

    /**
     * 开始喊话
     *
     * @param paramId 设备通道ID
     * @param number  电话
     */
    private void requestStartShout(String paramId, String number, RippleView rippleView) {
        LogUtils.iTag(TAG, "requestStartShout: id=" + paramId + ", number=" + number);
        // Set before sending, so a second tap while the start is in flight goes to
        // requestStopShout instead of starting another shout.
        mNeedStartShout = false;
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "propaganda")
                .addParam("id", paramId)
                .addParam("num", number)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // Any failure restores the start state, the label and the ripple, so the next tap
                // tries to start again.
                mNeedStartShout = true;
                if (rippleView != null) {
                    rippleView.stopRipple();
                }
                if (btnShout != null) {
                    btnShout.setText("开始喊话");
                }
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestStartShout: " + response);
                JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                if (jsonResult == null) {
                    mNeedStartShout = true;
                    if (btnShout != null) {
                        btnShout.setText("开始喊话");
                    }
                    ToastUtils.showShort("数据异常！");
                    return;
                }
                if (jsonResult.code != 200) {
                    mNeedStartShout = true;
                    if (btnShout != null) {
                        btnShout.setText("开始喊话");
                    }
                    ToastUtils.showShort(TextUtils.isEmpty(jsonResult.msg) ? "执行失败！" : jsonResult.msg);
                    return;
                }

                // On success the button turns into a stop button and the ripple starts;
                // mNeedStartShout stays false, so the next tap stops.
                if (btnShout != null) {
                    btnShout.setText("停止喊话");
                }
                if (rippleView != null) {
                    rippleView.startRipple();
                }
                // The reply's data is kept as the meeting id for the stop request; with no data
                // the previous id stays.
                if (jsonResult.data != null) {
                    mMeetingId = jsonResult.data.toString();
                }
            }
        });
    }

    /**
     * 停止播放音频
     *
     * @param deviceIdChannelId 设备通道ID
     */
    private void requestStopPlayAudio(String deviceIdChannelId) {
        LogUtils.iTag(TAG, "requestStopPlayAudio: deviceIdChannelId=" + deviceIdChannelId);
        // Posts method stop_music with the target id. Success and failure only show toasts;
        // nothing in the dialog changes.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "stop_music")
                .addParam("id", deviceIdChannelId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "requestStopPlayAudio onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestStopPlayAudio: " + response);
                // Same JsonResult checks as the shout requests: null is a parse failure, and only
                // code 200 counts as success.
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
     * 播放音频
     *
     * @param deviceIdChannelId 设备通道ID
     * @param audioName         音频名称
     */
    private void requestPlayAudio(String deviceIdChannelId, String audioName) {
        LogUtils.iTag(TAG, "requestPlayAudio: id=" + deviceIdChannelId + ", audioName=" + audioName);
        // Posts method play_music with the target id and the file name, and reports the result by
        // toast the same way as stop_music.
        OkHttpUtils.post().url(URLConfig.BASE_URL + URLConfig.URL_MONITOR_LIST)
                .addHeader(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .addParam("method", "play_music")
                .addParam("id", deviceIdChannelId)
                .addParam("music", audioName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                LogUtils.eTag(TAG, "requestPlayAudio onError: " + e.toString());
                ToastUtils.showShort("请求异常：" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.iTag(TAG, "requestPlayAudio: " + response);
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
     * Shows the interval choices in a popup centered above the interval label. Picking one saves
     * it and updates the label, and when rotation is on it restarts the countdown with the new
     * interval.
     */
    private void showLoopDurationPop() {
        // A new popup view is inflated on every open, and mLoopDurationPop is replaced each time.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_chose_date, null);
        ListView lvDate = popView.findViewById(R.id.lv_date);

        lvDate.setAdapter(new QuickAdapter<Integer>(getContext(), R.layout.item_chose_date, mLoopDurationList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Integer item) {
                // Each row reads, for example, "5分钟".
                helper.setText(R.id.tv_date, item + "分钟");
            }
        });
        lvDate.setOnItemClickListener((adapterView, view, position, id) -> {

            // position indexes mLoopDurationList directly, since the adapter was built from that
            // list.
            mLoopDuration = mLoopDurationList.get(position);
            tvPlayLoop.setText("轮询间隔: " + mLoopDuration + "分钟");
            // Saved so onActivityCreated restores it on the next start.
            mSpUtils.put(ConstantValue.LOOP_DURATION, mLoopDuration);
            mLoopDurationPop.dismiss();

            // With rotation off, the new interval is only saved; it takes effect when the switch
            // is turned on.
            if (checkBox.isChecked()) {

                if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                    mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                }
                // Any pending tick is replaced, so picking 10 starts a fresh 600000 ms countdown
                // even if an older one was nearly done.
                mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP, mLoopDuration * 60 * 1000);
            }
        });
        // Screen coordinates of the label's top-left corner, used to place the popup above it.
        int[] location = new int[2];
        tvPlayLoop.getLocationOnScreen(location);
        // The popup size comes from dimension resources and is also used for the position below.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.px120);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.px200);
        mLoopDurationPop = new PopupWindow(popView, width, height);
        mLoopDurationPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorTransparent)));
        // Focusable and touchable outside, so a tap outside dismisses the popup without a choice.
        mLoopDurationPop.setFocusable(true);
        mLoopDurationPop.setOutsideTouchable(true);
        // x centers the popup on the label, and y puts its bottom 10 px above the label's top. For
        // a 200 px wide label at (400, 900) and a 120 by 200 px popup, x = 400 + 100 - 60 = 440
        // and y = 900 - 200 - 10 = 690.
        mLoopDurationPop.showAtLocation(tvPlayLoop, Gravity.NO_GRAVITY,
                location[0] + tvPlayLoop.getWidth() / 2 - width / 2, location[1] - height - 10);
    }

    /**
     * Opens the single preview for a tile. It stops rotation and all nine tiles, swaps the grid
     * for the preview and plays the tile's current URI there. The listeners are set on every call
     * and replace the previous ones.
     */
    private void initVideoPreview(IjkVideoView videoView) {
        // 全部窗口视频停止, 开启单屏播放,停止轮询
        if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
            // Only the rotation tick is dropped here; replays already queued for tiles stay
            // queued.
            mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
        }
        // Every tile, shown or not, loses its render view and is stopped before the grid is
        // hidden.
        videoView1.setRender(IjkVideoView.RENDER_NONE);
        videoView1.stopPlayback();
        videoView2.setRender(IjkVideoView.RENDER_NONE);
        videoView2.stopPlayback();
        videoView3.setRender(IjkVideoView.RENDER_NONE);
        videoView3.stopPlayback();
        videoView4.setRender(IjkVideoView.RENDER_NONE);
        videoView4.stopPlayback();
        videoView5.setRender(IjkVideoView.RENDER_NONE);
        videoView5.stopPlayback();
        videoView6.setRender(IjkVideoView.RENDER_NONE);
        videoView6.stopPlayback();

        ijkVideoView1.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView1.stopPlayback();
        ijkVideoView2.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView2.stopPlayback();
        ijkVideoView3.setRender(IjkVideoView.RENDER_NONE);
        ijkVideoView3.stopPlayback();

        // Hiding the middle content takes the grid off the screen; only the zoom button makes it
        // visible again.
        llMiddleContent.setVisibility(View.GONE);
        videoPreViewLayout.setVisibility(View.VISIBLE);
        // AR_MATCH_PARENT stretches the video to fill the preview area.
        videoPreview.setAspectRatio(IjkVideoView.AR_MATCH_PARENT);
        // Same audio-flag rule as the tiles: the text after the first "?" decides whether it is
        // muted.
        videoPreview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();

                String uri = videoPreview.getVideoUri().toString();
                Log.i(TAG, "videoPreview onPrepared: videoUri=" + uri);

                if (uri.contains("?")) {
                    int index = uri.indexOf("?");
                    String audio = uri.substring(index + 1);
                    if (!TextUtils.isEmpty(audio) && audio.equals("1")) {
                        iMediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        iMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                }
            }
        });
        videoPreview.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.e(TAG, "videoPreview onError: " + what + ", " + extra);
                // Unlike the tiles, a preview error is also shown to the user with its two error
                // codes.
                ToastUtils.showShort("播放异常：" + what + "," + extra);
                //恢复播放，5秒发一次
                String videoUrl = videoPreview.getVideoUri().toString();
                // The URL is the preview's current URI at error time, and arg1 7 tells the handler
                // to replay it on the preview in every layout.
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_PLAY;
                msg.arg1 = 7;
                msg.obj = videoPreview;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", videoUrl);
                msg.setData(bundle);
                mResumePlayHandler.sendMessageDelayed(msg, RESUME_PLAY_INTERVAL);
                return false;
            }
        });
        // A tile that never received a stream has no URI; the preview then gets no render view and
        // plays nothing.
        Uri videoUri = videoView.getVideoUri();
        if (videoUri != null) {
            videoPreview.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            videoPreview.setVideoURI(videoUri);
        } else {
            videoPreview.setRender(IjkVideoView.RENDER_NONE);
        }
    }

    /**
     * Pauses whichever of the nine tiles are playing; the preview is not paused here. Nothing in
     * this class resumes them, but a later setVideoPath reaches onPrepared, which starts playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause that comes before onCreateView has bound the views.
        if (videoView1 != null && videoView1.isPlaying()) {
            videoView1.pause();
        }
        if (videoView2 != null && videoView2.isPlaying()) {
            videoView2.pause();
        }
        if (videoView3 != null && videoView3.isPlaying()) {
            videoView3.pause();
        }
        if (videoView4 != null && videoView4.isPlaying()) {
            videoView4.pause();
        }
        if (videoView5 != null && videoView5.isPlaying()) {
            videoView5.pause();
        }
        if (videoView6 != null && videoView6.isPlaying()) {
            videoView6.pause();
        }

        if (ijkVideoView1 != null && ijkVideoView1.isPlaying()) {
            ijkVideoView1.pause();
        }
        if (ijkVideoView2 != null && ijkVideoView2.isPlaying()) {
            ijkVideoView2.pause();
        }
        if (ijkVideoView3 != null && ijkVideoView3.isPlaying()) {
            ijkVideoView3.pause();
        }
    }

    /**
     * Drops every queued message, both the rotation tick and pending replays. They come back only
     * through the paths that queue them, such as a layout switch, an interval pick or a new
     * playback error.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 移除消息
        if (mResumePlayHandler != null) {
            mResumePlayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops all nine views and the preview, clears every handler message and unregisters the
        // receiver registered in onActivityCreated when the view hierarchy goes away.
        if (videoView1 != null) {
            videoView1.stopPlayback();
        }
        if (videoView2 != null) {
            videoView2.stopPlayback();
        }
        if (videoView3 != null) {
            videoView3.stopPlayback();
        }
        if (videoView4 != null) {
            videoView4.stopPlayback();
        }
        if (videoView5 != null) {
            videoView5.stopPlayback();
        }
        if (videoView6 != null) {
            videoView6.stopPlayback();
        }

        if (ijkVideoView1 != null) {
            ijkVideoView1.stopPlayback();
        }
        if (ijkVideoView2 != null) {
            ijkVideoView2.stopPlayback();
        }
        if (ijkVideoView3 != null) {
            ijkVideoView3.stopPlayback();
        }
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }

        // 移除消息
        if (mResumePlayHandler != null) {
            mResumePlayHandler.removeCallbacksAndMessages(null);
        }
        activity.unregisterReceiver(mReceiver);
    }

    /**
     * Handles three broadcasts. The first stops all playback and pending messages. The second
     * reapplies the grid, and the preview when shown, when a linkage ends. The third keeps the
     * latest call status list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops all nine views and the preview and drops rotation and retries. The end of the
            // linkage below plays them again.
            if (ConstantValue.ACTION_VIDEO_FRAGMENT_STOP_PLAY.equals(intent.getAction())) {
                Log.d(TAG, "onReceive: VideoFragment收到停止播放视频的广播。");
                if (videoView1 != null) {
                    videoView1.stopPlayback();
                }
                if (videoView2 != null) {
                    videoView2.stopPlayback();
                }
                if (videoView3 != null) {
                    videoView3.stopPlayback();
                }
                if (videoView4 != null) {
                    videoView4.stopPlayback();
                }
                if (videoView5 != null) {
                    videoView5.stopPlayback();
                }
                if (videoView6 != null) {
                    videoView6.stopPlayback();
                }

                if (ijkVideoView1 != null) {
                    ijkVideoView1.stopPlayback();
                }
                if (ijkVideoView2 != null) {
                    ijkVideoView2.stopPlayback();
                }
                if (ijkVideoView3 != null) {
                    ijkVideoView3.stopPlayback();
                }
                if (videoPreview != null) {
                    videoPreview.stopPlayback();
                }
                // Without this, a queued replay or rotation tick would start a stopped tile again.
                if (mResumePlayHandler != null) {
                    mResumePlayHandler.removeCallbacksAndMessages(null);
                }
            }

            if (ConstantValue.ACTION_VIDEO_LINKAGE_OVER.equals(intent.getAction())) {
                Log.d(TAG, "onReceive: VideoFragment收到视频联动结束的广播。");
                // 初始化一次播放视频url
                initPlayVideo();
                // The preview, when it is the one shown, plays its stream again too.
                if (videoPreViewLayout.getVisibility() == View.VISIBLE && videoPreview.getVideoUri() != null) {
                    // Calling setVideoURI with its own URI opens the stream again from the start.
                    videoPreview.setVideoURI(videoPreview.getVideoUri());
                }
            }

            if (ConstantValue.ACTION_CALL_STATUS.equals(intent.getAction())) {
                // 判断电话是否占用
                mCallStatusList = intent.getParcelableArrayListExtra(ConstantValue.CALL_STATUS_LIST);
            }
        }
    };

    /**
     * Replaced by every call-status broadcast, and null until the first one arrives.
     */
    private ArrayList<CallStatus> mCallStatusList;

    /**
     * Built in a field initializer with no Looper argument, so it runs on the looper of the thread
     * that creates the fragment.
     */
    private Handler mResumePlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A rotation tick needs an interval and a non-empty list; otherwise it is dropped, and
            // nothing is queued again.
            if (msg.what == MSG_PLAY_LOOP) {
                Log.d(TAG, "handleMessage: 收到轮询消息。");
                if (mLoopDuration > 0 && mAllVideoUrls != null && mAllVideoUrls.size() > 0) {
                    startLoopPlay();
                }
            }
            // Replays are skipped once the fragment is detached or being removed; rotation ticks
            // have no such check.
            if (msg.what == MSG_RESUME_PLAY && !isDetached() && !isRemoving()) {
                Log.d(TAG, "handleMessage: 收到恢复播放消息。");
                String videoUrl = null;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    videoUrl = bundle.getString("videoUrl");
                }
                Object failedView = msg.obj;
                // An empty URL means the slot had nothing to play, so the message is dropped and
                // no further retry follows for that tile.
                if (failedView == null || TextUtils.isEmpty(videoUrl)) {
                    return false;
                }

                Log.d(TAG, "handleMessage: 恢复播放：播放器编号=" + msg.arg1 + ", videoUrl=" + videoUrl);

                // In "4" the tile number is mapped to a slot, and the slot field is read now
                // rather than the URL captured at error time: tile 4 replays slot 3 and tile 5
                // replays slot 4. Numbers 3 and 6 belong to tiles hidden in this layout and are
                // not replayed.
                if (mSplitScreenNum.equals("4")) {
                    if (msg.arg1 == 1 && !TextUtils.isEmpty(mVideoUrl1)) {
                        videoView1.setVideoPath(mVideoUrl1);
                    }
                    if (msg.arg1 == 2 && !TextUtils.isEmpty(mVideoUrl2)) {
                        videoView2.setVideoPath(mVideoUrl2);
                    }
                    if (msg.arg1 == 4 && !TextUtils.isEmpty(mVideoUrl3)) {
                        videoView4.setVideoPath(mVideoUrl3);
                    }
                    if (msg.arg1 == 5 && !TextUtils.isEmpty(mVideoUrl4)) {
                        videoView5.setVideoPath(mVideoUrl4);
                    }
                    // The preview is replayed with the captured URL, in "4" as in the other
                    // layouts.
                    if (msg.arg1 == 7) {
                        videoPreview.setVideoURI(Uri.parse(videoUrl));
                    }
                    // The "4" path ends here so the generic replay below does not also run.
                    return false;
                }
                // Outside "4", the failed view itself replays the URL captured when it failed,
                // even if its slot has changed since.
                if (msg.arg1 == 7) {
                    videoPreview.setVideoURI(Uri.parse(videoUrl));
                } else {
                    ((IjkVideoView) failedView).setVideoPath(videoUrl);
                }
            }
            // Returning false lets Handler also run its own handleMessage, which is empty for a
            // plain Handler.
            return false;
        }
    });
    /**
     * Plays the next page of mAllVideoUrls in the current layout and queues the next tick. Pages
     * only advance when the list is longer than the layout has tiles; with fewer or equal entries
     * it plays the list once from the start and queues nothing. Only URLs are saved; tile tags
     * keep the camera last chosen by hand.
     */
    private void startLoopPlay() {
        // Shown tiles left without a render view by an empty slot get one back, so they play.
        for (IjkVideoView view : new IjkVideoView[]{videoView1, videoView2, videoView3, videoView6,
                ijkVideoView1, ijkVideoView2, ijkVideoView3}) {
            // isShown is false for tiles in hidden rows, so only the visible tiles of the layout
            // get a surface back. videoView4 and videoView5 get theirs inside each branch.
            if (view.isShown() && view.getRenderView() == null) {
                view.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
            }
        }
        // The layout decides how many slots a page fills: one, four or six.
        switch (mSplitScreenNum) {
            case "1":
                // A single URL is simply replayed on videoView1, and no tick is queued after it.
                if (mAllVideoUrls.size() == 1) {
                    mVideoUrl1 = mAllVideoUrls.get(0);
                    mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                    videoView1.setVideoPath(mVideoUrl1);
                } else {

                    // The index advances before use and wraps to 0 past the end. With 3 URLs and
                    // index 0, the ticks play entries 1, 2, 0, 1 and so on.
                    mLastPlayIndex++;
                    if (mLastPlayIndex > mAllVideoUrls.size() - 1) {
                        mLastPlayIndex = 0;
                    }
                    mVideoUrl1 = mAllVideoUrls.get(mLastPlayIndex);
                    mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                    videoView1.setVideoPath(mVideoUrl1);

                    if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    }
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                }
                break;
            case "4":
                // Up to four URLs fill slots 1..N from the start of the list; slots above N keep
                // their old URLs and tiles. No tick is queued, so this is a one-time fill.
                if (mAllVideoUrls.size() <= 4) {
                    if (mAllVideoUrls.size() == 4) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        // videoView4 and videoView5 are not in the loop at the top of this method,
                        // so they get their surface back here before playing.
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl3);
                        if (videoView5.getRenderView() == null) {
                            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView5.setVideoPath(mVideoUrl4);
                    }

                    // Three URLs fill slots 1..3, and slot 3 plays on videoView4 in this layout.
                    if (mAllVideoUrls.size() == 3) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl3);
                    }

                    if (mAllVideoUrls.size() == 2) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                    }

                    if (mAllVideoUrls.size() == 1) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        videoView1.setVideoPath(mVideoUrl1);
                    }
                } else {

                    // Less than a full page is left, so the remainder picks a page that wraps to
                    // the start. With 10 URLs the ticks play 0..3, then 4..7; at index 8 the check
                    // gives 12 > 10 and 10 % 8 = 2, which plays entries 7, 8, 9, 0, after which
                    // the index resets to 0.
                    if (mLastPlayIndex + 4 > mAllVideoUrls.size()) {
                        // mLastPlayIndex cannot be 0 here: with more than four URLs, 0 + 4 is
                        // never above the size.
                        int remainder = mAllVideoUrls.size() % mLastPlayIndex;
                        // Remainder 0 restarts at entries 0..3. Remainder k plays the last k + 1
                        // entries, then continues from entry 0. For example, 7 URLs at index 4
                        // give 7 % 4 = 3, which plays entries 3, 4, 5, 6.
                        if (remainder == 0) {
                            mVideoUrl1 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        }
                        if (remainder == 1) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        }
                        if (remainder == 2) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        }
                        if (remainder == 3) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        }
                    } else {
                        // A full page fits, so entries index..index+3 go to slots 1..4.
                        mVideoUrl1 = mAllVideoUrls.get(mLastPlayIndex);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(mLastPlayIndex + 1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(mLastPlayIndex + 2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(mLastPlayIndex + 3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                    }

                    // Slots 3 and 4 play on videoView4 and videoView5, following the "4" mapping.
                    videoView1.setVideoPath(mVideoUrl1);
                    videoView2.setVideoPath(mVideoUrl2);
                    if (videoView4.getRenderView() == null) {
                        videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView4.setVideoPath(mVideoUrl3);
                    if (videoView5.getRenderView() == null) {
                        videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView5.setVideoPath(mVideoUrl4);

                    // 每次轮询播放视频时,更新最后播放角标,更新规则+4
                    mLastPlayIndex = mLastPlayIndex + 4;
                    // The index moves one page and is reset when it reaches the list size, as in
                    // the six-grid branches.
                    if (mLastPlayIndex >= mAllVideoUrls.size()) {
                        mLastPlayIndex = 0;
                    }

                    // The next tick is queued only on this page-turning path.
                    if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    }
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                }
                break;
            case "6":
                // Up to six URLs fill slots 1..N on videoView1..6 and queue no further tick. Three
                // URLs, for instance, fill slots 1..3 and leave slots 4..6 as they were.
                if (mAllVideoUrls.size() <= 6) {
                    if (mAllVideoUrls.size() == 6) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                        mVideoUrl6 = mAllVideoUrls.get(5);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        videoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                        if (videoView5.getRenderView() == null) {
                            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView5.setVideoPath(mVideoUrl5);
                        videoView6.setVideoPath(mVideoUrl6);
                    }

                    if (mAllVideoUrls.size() == 5) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        videoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                        if (videoView5.getRenderView() == null) {
                            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView5.setVideoPath(mVideoUrl5);
                    }

                    // Four URLs fill slots 1..4, and videoView5 and videoView6 keep slots 5 and 6
                    // as they were.
                    if (mAllVideoUrls.size() == 4) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        videoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                    }

                    if (mAllVideoUrls.size() == 3) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                        videoView3.setVideoPath(mVideoUrl3);
                    }

                    if (mAllVideoUrls.size() == 2) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);

                        videoView1.setVideoPath(mVideoUrl1);
                        videoView2.setVideoPath(mVideoUrl2);
                    }

                    if (mAllVideoUrls.size() == 1) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        videoView1.setVideoPath(mVideoUrl1);
                    }
                } else {


                    // Wrap for the six-grid: remainder 0 restarts at entries 0..5, as in the
                    // four-grid, and remainder k takes the last k + 1 entries, then continues
                    // from index 0. Example: 9 URLs at index 6 gives 9 % 6 = 3, which plays
                    // entries 5, 6, 7, 8, 0, 1; 11 URLs at index 6 give 5 and entries 5..10.
                    if (mLastPlayIndex + 6 > mAllVideoUrls.size()) {
                        // mLastPlayIndex is never 0 here, since with more than six URLs 0 + 6 is
                        // not above the size.
                        int remainder = mAllVideoUrls.size() % mLastPlayIndex;
                        if (remainder == 0) {
                            mVideoUrl1 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 1) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 2) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 3) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 4) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 5) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 6);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                    } else {
                        // A full page fits, so entries index..index+5 go to slots 1..6 in order.
                        mVideoUrl1 = mAllVideoUrls.get(mLastPlayIndex);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(mLastPlayIndex + 1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(mLastPlayIndex + 2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(mLastPlayIndex + 3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(mLastPlayIndex + 4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                        mVideoUrl6 = mAllVideoUrls.get(mLastPlayIndex + 5);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                    }

                    // The slot 4 and slot 5 tiles get their surfaces back here; the other tiles
                    // were handled by the loop at the top.
                    videoView1.setVideoPath(mVideoUrl1);
                    videoView2.setVideoPath(mVideoUrl2);
                    videoView3.setVideoPath(mVideoUrl3);
                    if (videoView4.getRenderView() == null) {
                        videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView4.setVideoPath(mVideoUrl4);
                    if (videoView5.getRenderView() == null) {
                        videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView5.setVideoPath(mVideoUrl5);
                    videoView6.setVideoPath(mVideoUrl6);

                    // 每次轮询播放视频时,更新最后播放角标,更新规则+6
                    mLastPlayIndex = mLastPlayIndex + 6;
                    // With 12 URLs the ticks play 0..5 and 6..11, and 6 + 6 = 12 resets the index,
                    // so no wrap page is needed.
                    if (mLastPlayIndex >= mAllVideoUrls.size()) {
                        mLastPlayIndex = 0;
                    }

                    if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    }
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                }
                break;
            // Same paging as "6", but slots 1..3 play on ijkVideoView1..3 and slots 4..6 on
            // videoView4..6.
            case "6-1":
                if (mAllVideoUrls.size() <= 6) {
                    if (mAllVideoUrls.size() == 6) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                        mVideoUrl6 = mAllVideoUrls.get(5);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);

                        // With six URLs in "6-1", slots 1..3 go to the ijk tiles and slots 4..6 to
                        // videoView4..6.
                        ijkVideoView1.setVideoPath(mVideoUrl1);
                        ijkVideoView2.setVideoPath(mVideoUrl2);
                        ijkVideoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                        if (videoView5.getRenderView() == null) {
                            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView5.setVideoPath(mVideoUrl5);
                        videoView6.setVideoPath(mVideoUrl6);
                    }

                    if (mAllVideoUrls.size() == 5) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);

                        ijkVideoView1.setVideoPath(mVideoUrl1);
                        ijkVideoView2.setVideoPath(mVideoUrl2);
                        ijkVideoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                        if (videoView5.getRenderView() == null) {
                            videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView5.setVideoPath(mVideoUrl5);
                    }

                    if (mAllVideoUrls.size() == 4) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);

                        ijkVideoView1.setVideoPath(mVideoUrl1);
                        ijkVideoView2.setVideoPath(mVideoUrl2);
                        ijkVideoView3.setVideoPath(mVideoUrl3);
                        if (videoView4.getRenderView() == null) {
                            videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                        }
                        videoView4.setVideoPath(mVideoUrl4);
                    }

                    if (mAllVideoUrls.size() == 3) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);

                        ijkVideoView1.setVideoPath(mVideoUrl1);
                        ijkVideoView2.setVideoPath(mVideoUrl2);
                        ijkVideoView3.setVideoPath(mVideoUrl3);
                    }

                    if (mAllVideoUrls.size() == 2) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);

                        ijkVideoView1.setVideoPath(mVideoUrl1);
                        ijkVideoView2.setVideoPath(mVideoUrl2);
                    }

                    if (mAllVideoUrls.size() == 1) {
                        mVideoUrl1 = mAllVideoUrls.get(0);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        ijkVideoView1.setVideoPath(mVideoUrl1);
                    }
                } else {

                    // Same wrap rule as the "6" branch, and the index again cannot be 0 here.
                    if (mLastPlayIndex + 6 > mAllVideoUrls.size()) {
                        int remainder = mAllVideoUrls.size() % mLastPlayIndex;
                        if (remainder == 0) {
                            mVideoUrl1 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 1) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 2) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 3) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 4) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(0);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                        if (remainder == 5) {
                            mVideoUrl1 = mAllVideoUrls.get(mAllVideoUrls.size() - 6);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                            mVideoUrl2 = mAllVideoUrls.get(mAllVideoUrls.size() - 5);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                            mVideoUrl3 = mAllVideoUrls.get(mAllVideoUrls.size() - 4);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                            mVideoUrl4 = mAllVideoUrls.get(mAllVideoUrls.size() - 3);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                            mVideoUrl5 = mAllVideoUrls.get(mAllVideoUrls.size() - 2);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                            mVideoUrl6 = mAllVideoUrls.get(mAllVideoUrls.size() - 1);
                            mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                        }
                    } else {
                        mVideoUrl1 = mAllVideoUrls.get(mLastPlayIndex);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW1, mVideoUrl1);
                        mVideoUrl2 = mAllVideoUrls.get(mLastPlayIndex + 1);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW2, mVideoUrl2);
                        mVideoUrl3 = mAllVideoUrls.get(mLastPlayIndex + 2);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW3, mVideoUrl3);
                        mVideoUrl4 = mAllVideoUrls.get(mLastPlayIndex + 3);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW4, mVideoUrl4);
                        mVideoUrl5 = mAllVideoUrls.get(mLastPlayIndex + 4);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW5, mVideoUrl5);
                        mVideoUrl6 = mAllVideoUrls.get(mLastPlayIndex + 5);
                        mSpUtils.put(ConstantValue.URL_VIDEO_VIEW6, mVideoUrl6);
                    }

                    // Slots 1..3 go to the ijk tiles; if their surfaces had been removed, the loop
                    // at the top of this method gave them back.
                    ijkVideoView1.setVideoPath(mVideoUrl1);
                    ijkVideoView2.setVideoPath(mVideoUrl2);
                    ijkVideoView3.setVideoPath(mVideoUrl3);
                    if (videoView4.getRenderView() == null) {
                        videoView4.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView4.setVideoPath(mVideoUrl4);
                    if (videoView5.getRenderView() == null) {
                        videoView5.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
                    }
                    videoView5.setVideoPath(mVideoUrl5);
                    videoView6.setVideoPath(mVideoUrl6);

                    // Advances one six-entry page and resets at the end of the list, as in "6".
                    mLastPlayIndex = mLastPlayIndex + 6;
                    if (mLastPlayIndex >= mAllVideoUrls.size()) {
                        mLastPlayIndex = 0;
                    }

                    // Only the page-turning path queues the next tick, as in every layout.
                    if (mResumePlayHandler.hasMessages(MSG_PLAY_LOOP)) {
                        mResumePlayHandler.removeMessages(MSG_PLAY_LOOP);
                    }
                    mResumePlayHandler.sendEmptyMessageDelayed(MSG_PLAY_LOOP,
                            mLoopDuration * 60 * 1000);
                }
                break;
            // An unknown layout value plays nothing and queues no tick.
            default:
                break;
        }
    }
}
