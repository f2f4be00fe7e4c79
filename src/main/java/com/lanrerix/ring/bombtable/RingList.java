/*
 * Carries one ring-list table row as a Bmob object: a ring name, a ring URL, an Integer isUseful
 * value and an md5 string, each with a plain getter and setter.
 */
package com.lanrerix.ring.bombtable;

import cn.bmob.v3.BmobObject;

/**
 * 铃声列表
 */
public class RingList extends BmobObject {

    private String ringName;

    public String getRingName() {
        return ringName;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    private String ringUrl;

    public void setIsUseful(Integer isUseful) {
        this.isUseful = isUseful;
    }

    public Integer getIsUseful() {
        return isUseful;
    }

    /**
     * Boxed Integer that is null until set, so unboxing an unset value throws.
     */
    private Integer isUseful;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    private String md5;

}
