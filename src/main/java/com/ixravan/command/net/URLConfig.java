/*
 * Holds the server base address and the relative API paths for the mobile endpoints. BASE_URL is a
 * mutable static, and CrashHandler reassigns it from the stored server IP.
 */
package com.ixravan.command.net;

public class URLConfig {
    /**
     * Duplicates ConstantValue.PROTOCOL_HTTP, which is what CrashHandler uses when it rebuilds
     * BASE_URL. The two must stay identical.
     */
    public static final String PROTOCOL_HTTP = "http://";
    /**
     * 对外接口基地址
     */
    public static String BASE_URL = PROTOCOL_HTTP + "10.8.8.180";

    /**
     * 登录
     */
    public static String URL_LOGIN = "/mobile/common/login";
    /**
     * APP 升级检测
     */
    public static String URL_APP_UPGRADE = "/mobile/common/upgrade";
    /**
     * 联动定位地址
     */
    public static String URL_LINK_DATA = "/mobile/index/link_data";
    /**
     * 信息发布任务
     */
    public static String URL_BROADCAST_TASK = "/mobile/index/broadcast";
    /**
     * 获取呼叫日志
     */
    public static String URL_CALL_STATUS = "/mobile/index/call_status";
    /**
     * 通讯录
     */
    public static String URL_CONTACTS = "/mobile/index/linkman";
    /**
     * 组呼
     */
    public static String URL_GROUP = "/mobile/index/multiparty_calls";
    /**
     * 首页（会议系统）
     */
    public static String URL_HOME = "/mobile/index/index";
    /**
     * 异地报警（路线通知）
     */
    public static String URL_LINE_NOTICE = "/mobile/index/line_notice";
    /**
     * 异地报警（警情定位）
     */
    public static String URL_LOCATION = "/mobile/index/location";
    /**
     * 用户注销
     */
    public static String URL_LOGOUT = "/mobile/index/log_out";
    /**
     * 会议室
     */
    public static String URL_MEETING_ROOM = "/mobile/index/conference";
    /**
     * 监控列表
     */
    public static String URL_MONITOR_LIST = "/mobile/index/camera";
    /**
     * 预案接口
     */
    public static String URL_PRE_PLAN = "/mobile/index/plan";
    /**
     * 无人值守任务查询
     */
    public static String URL_UNATTENDED_OPERATION = "/mobile/index/unattended";
}
