/*
 * Request holder that pairs a phone with the pincode to be checked.
 */
package com.pelbera.model;

/**
 * 校验注册验证码
 */
public class COMVerifyRegisterPinCodeRequest{
	public String phone;
	public String pincode;
}
