package com.ixravan.command.bean;

import java.util.List;

public class Group {

    /**
     * count : 4
     * list : [{"id":1,"name":"ITF","type":0,"num":"1001","call_type":null},{"id":2,"name":"人大分1","type":1,"num":"5021","call_type":1},{"id":3,"name":"人大分2","type":1,"num":"5022","call_type":1},{"id":4,"name":"人大分3","type":1,"num":"1023","call_type":10}]
     */

    public int count;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 3
         * name : 天官,飞行小队,类别小队
         * type : 0
         * num : 1640188494
         * call_type : 3 此处参考枚举的组呼叫类型 但是如果类型为空 默认为组呼叫
         * status: 离线 -1  在线 0
         * d_id: 所在域id
         * ctime
         * ip_ext : 卫星：'tog'
         *          移动节点：'mos'
         */

        public int id;
        public String name;
        public int type;
        public String num;
        public String ctime;
        /**
         * Per the note above, an empty call_type means group call. As an int, it reads 0 if never
         * set.
         */
        public int call_type;
        /**
         * -1 means offline and 0 means online, per the note above.
         */
        public int status;
        public int d_id;
        /**
         * Text code such as 'tog' or 'mos'.
         */
        public String ip_ext;
    }
}
