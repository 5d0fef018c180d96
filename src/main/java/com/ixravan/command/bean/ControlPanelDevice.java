/*
 * Holds a device count and a list of devices, each with ids, name, number, type, status, a dnd
 * value, coordinates kept as text and a list of camera strings.
 */
package com.ixravan.command.bean;

import java.util.List;

public class ControlPanelDevice {

    public int count;

    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 5
         * name : '440181000001320124'
         * num : '440181000001320124'
         * type : 'cong'
         * status : 0
         * dnd: 0,
         */

        public int id;
        public String name;
        public String num;
        public String type;
        public int status;
        public String coords;
        public String d_name;
        public int d_id;
        public int dnd;

        public List<String> camera;

    }
}
