/*
 * Holds fixed and temporary meeting rooms as two separate lists whose entries have the same id,
 * name and number fields.
 */
package com.ixravan.command.bean;

import java.util.List;

public class MeetingRoom {

    public List<FixedBean> fixed;
    public List<TemporaryBean> temporary;

    public static class TemporaryBean {

        public int id;
        public String name;
        public String num;

    }

    public static class FixedBean {
        public int id;
        public String name;
        public String num;
    }
}
