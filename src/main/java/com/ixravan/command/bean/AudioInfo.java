/*
 * Holds one audio file entry's fields, all kept as text.
 */
package com.ixravan.command.bean;

public class AudioInfo {
    public String ctime;    //格式 : 2021-10-12 11:10:14
    public String name;
    public String size;
    public String type;
    public String url;
}
