/*
 * Carries one call's status record as plain strings and makes it Parcelable so it can travel in an
 * Intent or Bundle. The unprefixed fields and the b_-prefixed fields form two parallel sets with
 * matching names, followed by call_created_epoch. Parcelling works by writeToParcel writing every
 * field as a string in a fixed order and the Parcel constructor reading them back in that same
 * order. CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.ixravan.command.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallStatus implements Parcelable {

    /**
     * uuid : 9a5308e1-e6fa-e911-86b5-7b24d67f52bd
     * direction : inbound
     * created : 2021-11-02 10:13:46
     * created_epoch : 1635819226
     * state : HANGUP
     * cid_num : 1099
     * dest : *5109
     * presence_data :
     * accountcode :
     * callstate : DOWN
     * callee_name : 组5109
     * callee_num : 5109
     * callee_direction : outbound
     * call_uuid : 9a5308e1-e6fa-e911-86b5-7b24d67f52bd
     * sent_callee_name :
     * sent_callee_num :
     * b_created : 2021-11-02 10:13:46
     * b_state : CONSUMED
     * b_cid_name : 开发5003
     * b_cid_num : 5003
     * b_ip_addr :
     * b_dest : 5109
     * b_presence_data :
     * b_accountcode :
     * b_callstate : EARLY
     * b_callee_name : 组5109
     * b_callee_num : 5109
     * b_callee_direction : inbound
     * b_sent_callee_name :
     * b_sent_callee_num :
     * call_created_epoch : 1635819226
     */

    public String uuid;
    public String direction;
    public String created;
    /**
     * Epoch values such as 1635819226 in the sample are stored as text, so arithmetic needs an
     * explicit parse first.
     */
    public String created_epoch;
    public String name;
    public String state;
    public String cid_name;
    public String cid_num;
    public String ip_addr;
    public String dest;
    public String presence_id;
    public String presence_data;
    public String accountcode;
    public String callstate;
    public String callee_name;
    public String callee_num;
    public String callee_direction;
    public String call_uuid;
    public String hostname;
    public String sent_callee_name;
    public String sent_callee_num;

    public String b_uuid;
    public String b_direction;
    public String b_created;
    public String b_created_epoch;
    public String b_name;
    public String b_state;
    public String b_cid_name;
    public String b_cid_num;
    public String b_ip_addr;
    public String b_dest;
    public String b_presence_id;
    public String b_presence_data;
    public String b_accountcode;
    public String b_callstate;
    public String b_callee_name;
    public String b_callee_num;
    public String b_callee_direction;
    public String b_sent_callee_name;
    public String b_sent_callee_num;

    /**
     * Sits outside both prefixed sets and is written and read last.
     */
    public String call_created_epoch;

    /**
     * Reads fields strictly in the order writeToParcel writes them. Parcel data carries no field
     * names, so moving, adding or removing a field on only one side shifts every later value into
     * the wrong field. Null strings survive the round trip as null. This is the only declared
     * constructor, so code outside the package and its subclasses cannot create an instance with
     * new.
     */
    protected CallStatus(Parcel in) {
        uuid = in.readString();
        direction = in.readString();
        created = in.readString();
        created_epoch = in.readString();
        name = in.readString();
        state = in.readString();
        cid_name = in.readString();
        cid_num = in.readString();
        ip_addr = in.readString();
        dest = in.readString();
        presence_id = in.readString();
        presence_data = in.readString();
        accountcode = in.readString();
        callstate = in.readString();
        callee_name = in.readString();
        callee_num = in.readString();
        callee_direction = in.readString();
        call_uuid = in.readString();
        hostname = in.readString();
        sent_callee_name = in.readString();
        sent_callee_num = in.readString();
        b_uuid = in.readString();
        b_direction = in.readString();
        b_created = in.readString();
        b_created_epoch = in.readString();
        b_name = in.readString();
        b_state = in.readString();
        b_cid_name = in.readString();
        b_cid_num = in.readString();
        b_ip_addr = in.readString();
        b_dest = in.readString();
        b_presence_id = in.readString();
        b_presence_data = in.readString();
        b_accountcode = in.readString();
        b_callstate = in.readString();
        b_callee_name = in.readString();
        b_callee_num = in.readString();
        b_callee_direction = in.readString();
        b_sent_callee_name = in.readString();
        b_sent_callee_num = in.readString();
        call_created_epoch = in.readString();
    }

    /**
     * The platform looks up this static field, which must be named CREATOR, to unmarshal the
     * class; newArray only allocates an empty typed array of the requested size.
     */
    public static final Creator<CallStatus> CREATOR = new Creator<CallStatus>() {
        @Override
        public CallStatus createFromParcel(Parcel in) {
            return new CallStatus(in);
        }

        @Override
        public CallStatus[] newArray(int size) {
            return new CallStatus[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format, so keep it identical to the constructor's read
        // order.
        dest.writeString(uuid);
        dest.writeString(direction);
        dest.writeString(created);
        dest.writeString(created_epoch);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(cid_name);
        dest.writeString(cid_num);
        dest.writeString(ip_addr);
        // The parameter named dest hides the field of the same name, so this.dest is needed to
        // write the field rather than the Parcel itself.
        dest.writeString(this.dest);
        dest.writeString(presence_id);
        dest.writeString(presence_data);
        dest.writeString(accountcode);
        dest.writeString(callstate);
        dest.writeString(callee_name);
        dest.writeString(callee_num);
        dest.writeString(callee_direction);
        dest.writeString(call_uuid);
        dest.writeString(hostname);
        dest.writeString(sent_callee_name);
        dest.writeString(sent_callee_num);
        // The b_ set starts here, directly after sent_callee_num, at the same point where the
        // constructor begins reading it.
        dest.writeString(b_uuid);
        dest.writeString(b_direction);
        dest.writeString(b_created);
        dest.writeString(b_created_epoch);
        dest.writeString(b_name);
        dest.writeString(b_state);
        dest.writeString(b_cid_name);
        dest.writeString(b_cid_num);
        dest.writeString(b_ip_addr);
        dest.writeString(b_dest);
        dest.writeString(b_presence_id);
        dest.writeString(b_presence_data);
        dest.writeString(b_accountcode);
        dest.writeString(b_callstate);
        dest.writeString(b_callee_name);
        dest.writeString(b_callee_num);
        dest.writeString(b_callee_direction);
        dest.writeString(b_sent_callee_name);
        dest.writeString(b_sent_callee_num);
        dest.writeString(call_created_epoch);
    }
}
