package com.ixravan.command.bean;

import java.util.List;

/**
 * One camera group of the monitor tree, with its cameras as children.
 */
public class VideoMonitor {

    /**
     * name : 东门
     * children : [{"name":"东门1号","type":"GB","deviceId":"34020000001320000001",
     * "channelId":"34020000001320000001","app":"","stream":"","audio":0}]
     */

    public String name;
    public List<ChildrenBean> children;

    public String getName() {
        return name;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public static class ChildrenBean {
        /**
         * type "GB" plays by deviceId and channelId; type "stream" plays by app and stream.
         * audio : 0 关闭 1 开启
         */
        public String name;
        public String type;
        public String deviceId;
        public String channelId;
        public String app;
        public String stream;
        public int audio;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getApp() {
            return app;
        }

        public String getStream() {
            return stream;
        }

        public int getAudio() {
            return audio;
        }
    }
}
