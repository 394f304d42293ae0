/*
 * BaseModel subclass that carries message, MBTI and Id strings, each with a getter and setter. The
 * serial warning is suppressed, so no serialVersionUID is declared.
 */
package com.dorrorel.im.model;

import com.lib.atom.control.model.BaseModel;

@SuppressWarnings("serial")
public class IM_Result extends BaseModel {

    private String Msg;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getMBTI() {
        return MBTI;
    }

    public void setMBTI(String mBTI) {
        MBTI = mBTI;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    private String MBTI;
    private String Id;


}
