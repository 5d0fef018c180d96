package com.ixravan.command.bean;

public class AppUpgrade {

    /**
     * downloadUrl : link to the installation package
     * versionCode : 306
     * versionName : 3.0.4.0
     * update : "测试服务器发布"
     */

    public String downloadUrl;
    /**
     * Integer build number, e.g. 306, kept apart from the dotted versionName text.
     */
    public int versionCode;
    public String versionName;
    public String update;
}
