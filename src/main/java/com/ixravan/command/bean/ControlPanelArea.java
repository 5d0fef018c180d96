/*
 * Holds one area with its device count, online count and map location, plus its direct child
 * areas, each with its own id, pid, name and counts.
 */
package com.ixravan.command.bean;

import java.util.List;

public class ControlPanelArea {


    /**
     * 区域信息
     */

    public int count;
    public int online;
    public int id;
    public int pid;
    public String name;
    public String location_map;
    public List<ChildrenBean> children;

    public static class ChildrenBean {
        /**
         * id : 5
         * pid : 1
         * name : 飞行小队
         * online : 2
         * count : 2
         */
        public int id;

        public int pid;

        public String name;

        public int online;

        public int count;

    }
}
