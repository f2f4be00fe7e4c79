/*
 * Pairs an IMEI with a user name as a Bmob table row.
 */
package com.lanrerix.ring.bombtable;

import cn.bmob.v3.BmobObject;

public class UserInfo extends BmobObject {
	/**
	 * A fixed serialVersionUID lets serialized instances still match this class after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String IMEI;
	private String userName;
	
	
	public String getIMEI() {
		return IMEI;
	}
	public String getUserName() {
		return userName;
	}
	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	
}
