/*
 * Carries one user-record row as a Bmob object: device name and model, IMEI, install time and a
 * Boolean buy flag, each with a plain getter and setter.
 */
package com.lanrerix.ring.bombtable;

import cn.bmob.v3.BmobObject;

/**
 * 用户信息
 */
public class RwlUser extends BmobObject {
    public String getIMEI() {
        return IMEI;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDevice() {
        return device;
    }

    public String getInstallTime() {
        return installTime;
    }

    public Boolean getBuy() {
        return buy;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public void setBuy(Boolean buy) {
        this.buy = buy;
    }

    private String device;

    private String deviceModel;

    private String IMEI;

    /**
     * Install time is plain text, and nothing here checks its format.
     */
    private String installTime;

    /**
     * Boxed Boolean, so getBuy returns null until setBuy has been called.
     */
    private Boolean buy;
}
