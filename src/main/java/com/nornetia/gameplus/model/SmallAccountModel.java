/*
 * Holds a master account and its list of sub accounts, bound from JSON by JsonUtils. It recurses
 * into masterAcc and builds extendAccs item by item from the List's generic type.
 */
package com.nornetia.gameplus.model;

import java.util.List;

/**
 * 小号列表：主账号和其下的子账号
 */
public class SmallAccountModel {
	/**
	 * result is an int, so JsonUtils parses it with Integer.valueOf; a non-numeric value makes the
	 * whole bind return null.
	 */
	private int result;
	private MasterAcc masterAcc;
	private List<ExtendAccs> extendAccs;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public MasterAcc getMasterAcc() {
		return masterAcc;
	}

	public void setMasterAcc(MasterAcc masterAcc) {
		this.masterAcc = masterAcc;
	}

	public List<ExtendAccs> getExtendAccs() {
		return extendAccs;
	}

	public void setExtendAccs(List<ExtendAccs> extendAccs) {
		this.extendAccs = extendAccs;
	}

	/**
	 * The nested classes stay static so they keep the no-argument constructor that JsonUtils
	 * needs.
	 */
	public static class MasterAcc {
		private String userid;
		private String username;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	public static class ExtendAccs {
		private String accid;
		private String accname;

		public void setAccid(String accid) {
			this.accid = accid;
		}

		public String getAccname() {
			return accname;
		}

		public void setAccname(String accname) {
			this.accname = accname;
		}
	}
}
