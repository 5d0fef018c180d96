package com.ixravan.command.bean;

import java.util.List;

/**
 * Same paging fields as MonitorDevice. Sample: 24 streams with pageSize 50 fit on one page, rows 1
 * to 24.
 */
public class PushPullVideo {


    /**
     * total : 24
     * pageNum : 1
     * pageSize : 50
     * pages : 1
     * nextPage : 0
     * prePage : 0
     * startRow : 1
     * endRow : 24
     * size : 24
     * navigateFirstPage : 1
     * navigateLastPage : 1
     * navigatePages : 50
     * navigatepageNums : [1]
     * hasNextPage : false
     * hasPreviousPage : false
     * isFirstPage : true
     * isLastPage : true
     */

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int pages;
    public int nextPage;
    public int prePage;
    public int startRow;
    public int endRow;
    public int navigatePages;
    public int navigateFirstPage;
    public int navigateLastPage;
    public boolean isFirstPage;
    public boolean isLastPage;
    public boolean hasNextPage;
    public boolean hasPreviousPage;
    public List<ListBean> list;
    public List<Integer> navigatepageNums;

    public static class ListBean {
        /**
         * totalReaderCount : 0
         * originTypeStr : rtmp_push
         * originUrl :
         * createStamp : 1634096984
         * aliveSecond : 0
         * app : rtmp
         * streamType : rtmp
         * vhost : __defaultVhost__
         * originType : 1
         * schemas : rtmp,rtsp,http
         * stream : stream
         * status : true
         */

        public String totalReaderCount;
        public String originTypeStr;
        public String originUrl;
        /**
         * Epoch seconds held in an int, e.g. 1634096984.
         */
        public int createStamp;
        public int aliveSecond;
        public String app;
        public String streamType;
        public String vhost;
        public String originSock;
        public int originType;
        /**
         * Comma-separated protocol list such as "rtmp,rtsp,http", kept as one string.
         */
        public String schemas;
        public String stream;
        public boolean status;
        public int longitude;
        public int latitude;
        public String gbId;
        public String platformId;
        public String name;
        public String tracks;

    }
}
