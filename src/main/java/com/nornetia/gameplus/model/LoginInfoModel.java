/*
 * Holds a login reply that is filled by reflection. The getters expose the fields, and the setters
 * let callers overwrite userid, ticket and phone afterwards.
 */
package com.nornetia.gameplus.model;

/**
 * 登录结果，字段名与服务器返回的JSON一致（JsonUtils.bindData按字段名绑定）
 */
public class LoginInfoModel {
	/**
	 * Every field is a String, so JsonUtils stores numbers as their text; for example, a result of
	 * 0 becomes "0".
	 */
	private String result;
	private String message;
	private String userid;
	private String ticket;
	private String phone;
	/** "1"为游客 */
	private String guest;
	private String guestid;
	private String realInfo_status;
	private String realInfo_force;
	private String activation;
	private String extendAcc;
	private String pwd_status;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isGuest() {
		// Comparing on the literal needs no null check. A missing guest key leaves the field null
		// and yields false, and a numeric 1 in the JSON is stored as "1" and yields true.
		return "1".equals(guest);
	}

	public String getGuestid() {
		return guestid;
	}

	public String getRealInfo_status() {
		return realInfo_status;
	}

	public String getRealInfo_force() {
		return realInfo_force;
	}

	public String getActivation() {
		return activation;
	}

	public String getExtendAcc() {
		return extendAcc;
	}

	public String getPwd_status() {
		return pwd_status;
	}
}
