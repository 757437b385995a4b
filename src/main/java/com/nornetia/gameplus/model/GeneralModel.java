/*
 * Holds the common fields of several server replies. JsonUtils.bindData fills the private fields
 * by reflection, matching each JSON key to a field name, so renaming a field breaks binding.
 */
package com.nornetia.gameplus.model;

/**
 * isregister、smscode、piccheck等接口的通用返回
 */
public class GeneralModel {
	private String result;
	private String message;
	private String existAppMid;
	private String nextAction;
	private String checkCodeGuid;
	private String checkCodeUrl;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getExistAppMid() {
		return existAppMid;
	}

	public String getNextAction() {
		return nextAction;
	}

	public String getCheckCodeGuid() {
		return checkCodeGuid;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}
}
