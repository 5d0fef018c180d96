/*
 * Holds a contact count and a list of contacts, each with an id, a name and a number.
 */
package com.ixravan.command.bean;

import java.util.List;

public class ContactsInfo {

    /**
     * count : 1
     */

    public int count;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * id : 78
         * number : 5108
         */

        public int id;
        public String name;
        public String number;
    }
}
