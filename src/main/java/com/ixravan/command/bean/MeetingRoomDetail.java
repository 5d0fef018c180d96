package com.ixravan.command.bean;

public class MeetingRoomDetail {
    /**
     * id : 1
     * name :
     * num :
     * status : 0
     * sent_callee_name : uu_a31000002
     * b_uuid : 24a289e6-ec55-40c7-b724-867f41bf6886
     * b_name : group_fz
     * jurisdiction :
     */

    public String id;
    public String name;
    public String num;
    public int status;
    public String sent_callee_name;
    public String b_uuid;
    public String b_name;
    public String jurisdiction;
}
