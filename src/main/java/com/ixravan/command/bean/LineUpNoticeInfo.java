/*
 * Holds a count and a list of notice entries, and each entry keeps its schedule both as a crontab
 * string and as a nested cycle object.
 */
package com.ixravan.command.bean;

import java.util.List;

public class LineUpNoticeInfo {

    public int count;

    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 1
         * name : 传真机一号
         * u_id : 1
         * d_id : 1:4
         * DNR : 8;0;1;2;3;4;5;6;7
         * HFR : :8;1;2;3;6;
         * HF : 1
         * DN : 2
         * ES : 7
         * status : 0
         * content : s2103_gao.wav
         * crontab : 4 5 * *
         * cycle : {"type":2,"minutes":"","hours":"","days":"","day":"","week":""}
         */

        public int id;
        public String name;
        public String u_id;
        public String d_id;

        /**
         * DNR and HFR hold semicolon-separated lists such as 8;0;1;2 and stay unparsed strings.
         */
        public String DNR;
        public String HFR;
        public int HF;
        public int DN;
        public int ES;
        public int status;
        public String content;
        /**
         * A sample value like 4 5 * * is kept verbatim.
         */
        public String crontab;
        public CycleBean cycle;

        /**
         * Every cycle field is a String, and the sample sends empty strings for the parts it does
         * not use.
         */
        public static class CycleBean {
            /**
             * type : 2
             * minutes :
             * hours :
             * days :
             * day :
             * week :
             */
            public String type;
            public String minutes;
            public String hours;
            public String days;
            public String day;
            public String week;
        }
    }
}
