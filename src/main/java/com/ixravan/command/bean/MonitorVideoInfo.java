/*
 * Holds one stream's play addresses, one String for each protocol or container variant, plus its
 * ids and a nested transaction record of call id, tags and branch.
 */
package com.ixravan.command.bean;

public class MonitorVideoInfo {

    public String ws_ts;
    public String app;
    public String fmp4;
    public String streamId;
    public String ws_flv;
    public String hls;
    public String ts;
    public String rtc;
    public String rtsp;
    public String ws_fmp4;
    public String rtmp;
    public String deviceID;
    public String ws_hls;
    public String channelId;
    public TransactionInfoBean transactionInfo;
    public String flv;

    public static class TransactionInfoBean {

        public String callId;
        public String remoteTag;
        public String localTag;
        public String branch;
    }
}
