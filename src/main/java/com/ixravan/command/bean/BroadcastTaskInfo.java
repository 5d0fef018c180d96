/*
 * Holds a count and a list of broadcast task entries, each a flat set of fields matching the keys
 * in the sample comment.
 */
package com.ixravan.command.bean;

import java.util.List;

public class BroadcastTaskInfo {

    public int count;

    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 1
         * task : 4
         * name : 周期性广播
         * audio : com/4.mp3
         * u_id : 1
         * d_id : 1:2
         * ctime : 2020-05-07 11:50:55
         * duration : 0
         * volume : 80
         * channels : 2
         * status : 0
         * shoot : 1
         * shuffle : 1
         * interval : 0
         * cycles : 0
         * minutes : 0
         * hours : 0
         * days : 0
         * day : 0
         * week : 0
         */

        public int id;
        /**
         * Kept as a String although the sample shows a plain number, so compare it as text.
         */
        public String task;
        public String name;
        public String audio;
        public String u_id;
        /**
         * Values like 1:2 in the sample are stored unparsed.
         */
        public String d_id;
        public String ctime;
        public int duration;
        public int volume;
        public int channels;
        public int status;
        public int shoot;
        public int shuffle;
        public int interval;
        /**
         * Both cycle and cycles are declared as strings, and each maps to its own key.
         */
        public String cycle;
        public String cycles;
        public int minutes;
        public int hours;
        public int days;
        public int day;
        public int week;
    }
}
