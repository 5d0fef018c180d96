/*
 * Holds one group extension's id, name and number.
 */
package com.ixravan.command.bean;

public class GroupExtension {
    /**
     * id : 1
     * name :
     * num:
     */

    public int id;
    public String name;
    public String num;
}
