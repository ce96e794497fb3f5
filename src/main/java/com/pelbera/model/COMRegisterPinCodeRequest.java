/*
 * Request holder that sends a phone together with personalid and licenceid strings.
 */
package com.pelbera.model;

/**
 * 获取注册验证码
 */

public class COMRegisterPinCodeRequest{
	public String phone;
	public String personalid;
	public String licenceid;
}
