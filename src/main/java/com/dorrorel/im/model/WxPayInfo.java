/*
 * Plain public fields parsed from the prepay reply and copied into a PayReq.
 */
package com.dorrorel.im.model;

/**
 * 微信支付预下单返回，字段直接填给 PayReq。
 */
public class WxPayInfo {

    public String appid;

    public String partnerid;

    public String prepayid;

    public String noncestr;

    public String timestamp;

    public String sign;
}
