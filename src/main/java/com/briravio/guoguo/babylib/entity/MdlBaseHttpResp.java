/*
 * Generic envelope for a JSON response that Gson fills from the keys code, message, resMsg and
 * result, with toString printing all four fields for logging.
 */
package com.briravio.guoguo.babylib.entity;

import com.google.gson.annotations.SerializedName;

public class MdlBaseHttpResp<T> {

    /**
     * Starts at -1000, so that value remains when the parsed JSON carries no code key.
     */
    @SerializedName("code")
    public int Code = -1000;

    @SerializedName("message")
    public String Message;

    @SerializedName("resMsg")
    public String errorMessage;

    @SerializedName("result")
    public T Data;

    @Override
    public String toString() {
        return "MdlBaseHttpResp{" +
                "Code=" + Code +
                ", Message='" + Message + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", Data=" + Data +
                '}';
    }

}
