/*
 * String constants shared across the app: key names for values kept in shared preferences
 * (CrashHandler reads the stored server IP through SERVER_IP), numbered keys for six video views,
 * and intent action names. Every field except PROTOCOL_HTTP is static but not final, so any class
 * can reassign a key at run time.
 */
package com.ixravan.command.constant;

/**
 * <p>存储一些常量以及key值</p>
 */
public final class ConstantValue {
    /**
     * Put in front of the stored server IP to rebuild URLConfig.BASE_URL. It holds the same text
     * as URLConfig.PROTOCOL_HTTP, and both must stay equal.
     */
    public static final String PROTOCOL_HTTP = "http://";

    /**
     * 登录状态,true:登录
     */
    public static String LOGIN_STATUS = "isLogin";
    public static String TOKEN = "AVG-Token";
    /**
     * CrashHandler reads the server IP from SPUtils under this literal. If the string changes,
     * values saved under the old spelling can no longer be read back.
     */
    public static String SERVER_IP = "severIp";
    public static String SERVER_PWD = "severPwd";
    /**
     * 账号
     */
    public static String ACCOUNT = "username";
    /**
     * 密码
     */
    public static String PWD = "userPwd";
    /**
     * sip号码
     */
    public static String SIP_NUM = "sipNum";
    /**
     * sip密码
     */
    public static String SIP_PWD = "sipPwd";
    /**
     * sip服务器地址
     */
    public static String SIP_SERVER = "sipServer";
    
    /**
     * 主界面标签值，左右logo
     */
    public static String MAIN_LOGO_LEFT = "leftLogo";
    public static String MAIN_LOGO_RIGHT = "rightLogo";

    public static String CALL_SEATS = "callSeats";
    public static String DEVICE_JSON = "deviceJson";
    /**
     * 无人值守操作
     */
    public static String UNATTENDED_OPERATION_FLAG = "unattendedOperationFlag";
    /**
     * 无人值守操作通话号码
     */
    public static String UNATTENDED_OPERATION_NUM = "unattendedOperationCallNum";
    public static String FLAG_FREE_PICK = "freePick";
    /**
     * 通话状态
     */
    public static String CALL_STATUS_LIST = "callStatusList";
    public static String CALL_STATUS_UUID = "callStatusUUID";
    /**
     * 联动中单个或多为分屏值
     */
    public static String SPLIT_SCREEN = "splitScreen";
    public static String LOOP_ENABLE = "enableLoop";
    public static String LOOP_DURATION = "loopDuration";

    /**
     * The numbers 1 to 6 pair each URL key with the TAG key of the same number, one pair for each
     * video view slot.
     */
    public static String URL_VIDEO_VIEW1 = "videoView1Url";
    public static String URL_VIDEO_VIEW2 = "videoView2Url";
    public static String URL_VIDEO_VIEW3 = "videoView3Url";
    public static String URL_VIDEO_VIEW4 = "videoView4Url";
    public static String URL_VIDEO_VIEW5 = "videoView5Url";
    public static String URL_VIDEO_VIEW6 = "videoView6Url";
    public static String TAG_VIDEO_VIEW1 = "videoView1Tag";
    public static String TAG_VIDEO_VIEW2 = "videoView2Tag";
    public static String TAG_VIDEO_VIEW3 = "videoView3Tag";
    public static String TAG_VIDEO_VIEW4 = "videoView4Tag";
    public static String TAG_VIDEO_VIEW5 = "videoView5Tag";
    public static String TAG_VIDEO_VIEW6 = "videoView6Tag";

    /**
     * Action names are prefixed with the package namespace so they do not clash with other apps'
     * broadcasts.
     */
    public static String ACTION_VIDEO_FRAGMENT_STOP_PLAY = "com.ixravan.command.video.fragment.stop.play";
    public static String ACTION_VIDEO_LINKAGE_OVER = "com.ixravan.command.video.linkage.over";
    public static String ACTION_CALL_STATUS = "com.ixravan.command.call.status.list";
    public static String ACTION_UNATTENDED_OPERATION_STATUS = "com.ixravan.command.unattenedoperation.status";//无人值守操作记录
    public static String ACTION_SIP_REGISTER_SUCCESS = "com.ixravan.command.sip.register.success";//sip注册成功通信
}
