/*
 * Request holder that pairs the current phone with a newphone string.
 */
package com.pelbera.model;

/**
 * 获取修改验证码
 */
public class COMUpdatePhonePinCodeRequest{
	public String phone;
	public String newphone;
}
