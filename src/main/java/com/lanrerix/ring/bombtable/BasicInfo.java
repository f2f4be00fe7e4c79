/*
 * Carries one row of a basic-information table as a Bmob object: a trial length, a ring URL,
 * payment and comment texts, a payment method and one Boolean flag, each behind a plain getter and
 * setter.
 */
package com.lanrerix.ring.bombtable;

import cn.bmob.v3.BmobObject;

/**
 * 基本信息表
 */
public class BasicInfo extends BmobObject {
    public String getCommentDes() {
        return commentDes;
    }

    /**
     * Reads the isCommentGetPro field; the accessor name drops the "is" prefix.
     */
    public Boolean getCommentGetPro() {
        return isCommentGetPro;
    }

    public String getPaydes() {
        return paydes;
    }

    public String getPayway() {
        return payway;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setCommentDes(String commentDes) {
        this.commentDes = commentDes;
    }

    public void setCommentGetPro(Boolean commentGetPro) {
        isCommentGetPro = commentGetPro;
    }

    public void setPaydes(String paydes) {
        this.paydes = paydes;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    /**
     * The trial length is stored as a String, not as a number.
     */
    public String getTry_use_days() {
        return try_use_days;
    }

    public void setTry_use_days(String try_use_days) {
        this.try_use_days = try_use_days;
    }

    /**
     * 试用天数
     */
    private String try_use_days;
    /**
     * 铃声url
     */
    private String ringUrl;
    /**
     * 付费描述
     */
    private String paydes;
    /**
     * 评论描述
     */
    private String commentDes;
    /**
     * 付费方式
     */
    private String payway;

    /**
     * A boxed Boolean stays null until it is set, so unboxing an unset value throws a
     * NullPointerException.
     */
    private Boolean isCommentGetPro;
}
