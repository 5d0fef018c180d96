package com.ixravan.command.bean;

public class ContactsCallLog {


    /**
     * date : 2021-10-27 14:51:07
     * number : 5109
     * billsec : 2
     * name : 组5109
     * status : 1
     * hangup_cause : NO_ANSWER
     */

    public String date;
    public String number;
    /**
     * billsec arrives as text, e.g. "2", while status is an int.
     */
    public String billsec;
    public String name;
    public int status;
    public String hangup_cause;
}
