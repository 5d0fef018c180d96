package com.ixravan.command.bean;

import java.util.List;

/**
 * One page of devices plus paging data. Sample: total 122 with pageSize 10 gives 13 pages. Page 2
 * holds size 5 rows, startRow 10 to endRow 14 (14 - 10 + 1 = 5).
 */
public class MonitorDevice {

    /**
     * total : 122
     * pageNum : 2
     * pageSize : 10
     * size : 5
     * startRow : 10
     * endRow : 14
     * pages : 13
     * prePage : null
     * nextPage : null
     * hasNextPage : true
     * hasPreviousPage : true
     * navigatePages : 5
     * navigateFirstPage : 1
     * navigateLastPage : 13
     * navigatepageNums : [1,2,3,4,5]
     * isFirstPage : false
     * isLastPage : false
     */

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int startRow;
    public int endRow;
    public int pages;
    public int prePage;
    public int nextPage;
    public boolean hasNextPage;
    public boolean hasPreviousPage;
    public int navigatePages;
    public int navigateFirstPage;
    public int navigateLastPage;
    public boolean isFirstPage;
    public boolean isLastPage;
    public List<ListBean> list;
    /**
     * Page numbers for navigation, at most navigatePages of them, e.g. [1,2,3,4,5] for
     * navigatePages 5.
     */
    public List<Integer> navigatepageNums;

    public static class ListBean {
        /**
         * streamMode : UDP
         * deviceId : 341122003000000
         * transport : UDP
         * manufacturer : Hikvision
         * model : DS-IPC
         * firmware : V5.4.0
         * name : 模拟IPC机
         * registerTimeMillis : null
         * online : 0
         * channelCount : 1
         * port : 0
         */
        public String streamMode;
        public String ip;
        public String deviceId;
        public String transport;
        public String manufacturer;
        public String model;
        public String firmware;
        public String name;
        /**
         * Typed Object because the sample gives null. Check its runtime type before use.
         */
        public Object registerTimeMillis;
        public int online;
        public int channelCount;
        public String hostAddress;
        public int port;
        /**
         * Channels under this device. channelCount is a separate field beside this list.
         */
        public List<MonitorChannel> children;

        public static class MonitorChannel {
            /**
             * channelId : 341122003000000
             * deviceId : 341122003000000
             * name : 模拟IPC机
             * manufacture : Hikvision
             * model : DS-IPC
             * owner : Owner
             * parentId : 341122003000000
             * block :
             * civilCode : 341122
             * parental : 0
             * status : 0
             * longitude : 0
             * latitude : 0
             * ptztype : 0
             * ptztypeText : 枪机
             * subCount : 0
             * streamId : 341122003000000_341122003000000
             * registerWay : 0
             * secrecy : 0
             * errCode : 0
             * port : 544385
             * safetyWay : 0
             * certNum :
             * certifiable : 0
             * endTime : null
             * hasAudio : true
             */

            public String channelId;
            public String deviceId;
            public String name;
            public String manufacture;
            public String model;
            public String owner;
            public String parentId;
            public String block;
            public String address;
            public String civilCode;
            public int parental;
            /**
             * Coordinates are ints here, and the sample shows 0 for both.
             */
            public int longitude;
            public int latitude;
            public int ptztype;
            public String ptztypeText;
            public int subCount;
            public String streamId;
            public int registerWay;
            /**
             * secrecy is text, while similar flags such as safetyWay are ints.
             */
            public String secrecy;
            public int errCode;
            public int port;
            public String ipAddress;
            public int safetyWay;
            public String password;
            public String certNum;
            public int certifiable;
            public Object endTime;
            public boolean hasAudio;
            public int status;
        }
    }
}
