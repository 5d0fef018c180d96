package com.ixravan.command.bean;

/**
 * One SIP extension offered for selection in task and plan forms.
 */
public class SipNumInfo {

    /**
     * id : 11
     * num : 801
     * name : 一号门岗
     */

    /**
     * Server-side id; selections are submitted as a comma-joined list of these.
     */
    public int id;
    /**
     * Extension number, matched against the comma-separated u_id of a task.
     */
    public String num;
    public String name;
}
