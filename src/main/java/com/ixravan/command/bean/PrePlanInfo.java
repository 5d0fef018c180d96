/*
 * Holds a count and a list of plan entries, each describing what triggers it and how its content
 * is played and closed.
 */
package com.ixravan.command.bean;

import java.util.List;

public class PrePlanInfo {

    public int count;

    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 1
         * name : 呼叫预案
         * triggered : 2
         * trigger : 0_18439
         * device_type : 0
         * play_type : 0
         * play_time : 1
         * close_type : 0
         * play_content :
         * free_pick : 0
         */


        public int id;
        public String name;
        /**
         * triggered, trigger and device_type are Strings even where the sample shows numbers or a
         * value like 0_18439.
         */
        public String triggered;
        public String trigger;
        public String device_type;
        public int play_type;
        public int play_time;
        public int close_type;
        public String play_content;
        public int free_pick;
    }
}
