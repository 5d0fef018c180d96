/*
 * Carries the login reply, namely user name, token, logo paths, an ilom string and a list of
 * seats, and makes it Parcelable so it can be passed between components. This class and its nested
 * seat type each rebuild themselves from a Parcel by reading values in exactly the order
 * writeToParcel wrote them, and the seat list is handed to the seat type's own CREATOR.
 */
package com.ixravan.command.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LoginBean implements Parcelable {
    /**
     * left_logo : ui/left.jpg
     * right_logo : ui/right.jpg
     * seats : [{"num":"","name":"系统管理员"},{"num":"","name":"坐席"}]
     */

    public String username;
    public String token;
    public String left_logo;
    public String right_logo;
    public List<SeatsBean> seats;
    public String ilom;

    /**
     * ilom is read before seats even though seats is declared first, because the read order must
     * match writeToParcel, not the order of the field declarations.
     */
    protected LoginBean(Parcel in) {
        username = in.readString();
        token = in.readString();
        left_logo = in.readString();
        right_logo = in.readString();
        ilom = in.readString();
        // Pairs with writeTypedList, and a null list written there comes back as null.
        seats = in.createTypedArrayList(SeatsBean.CREATOR);
    }

    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(token);
        dest.writeString(left_logo);
        dest.writeString(right_logo);
        dest.writeString(ilom);
        dest.writeTypedList(seats);
    }

    public static class SeatsBean implements Parcelable {
        /**
         * num :
         * name : 系统管理员
         * id: 41
         *
         */

        public int id;
        public String num;
        public String name;

        /**
         * Leaves id at 0, since only num and name are set.
         */
        public SeatsBean(String num, String name) {
            this.num = num;
            this.name = name;
        }

        protected SeatsBean(Parcel in) {
            // Reads id, num and name in the same order writeToParcel writes them.
            id = in.readInt();
            num = in.readString();
            name = in.readString();
        }

        public static final Creator<SeatsBean> CREATOR = new Creator<SeatsBean>() {
            @Override
            public SeatsBean createFromParcel(Parcel in) {
                return new SeatsBean(in);
            }

            @Override
            public SeatsBean[] newArray(int size) {
                return new SeatsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(num);
            dest.writeString(name);
        }
    }
}
