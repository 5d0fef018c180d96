/*
 * Wraps a server reply as a code, a message and a payload of any type T.
 */
package com.ixravan.command.bean;

public class JsonResult<T> {


    /**
     * code : 1
     * msg :
     * data : {}
     */

    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        // Prints msg under the label message.
        return "JsonResult{" +
                "code=" + code +
                ", message='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
