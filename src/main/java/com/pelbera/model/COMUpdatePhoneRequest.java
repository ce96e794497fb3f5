/*
 * Request holder with the current phone, a pincode and the newphone.
 */
package com.pelbera.model;

/**
 * 修改手机号码
 */
public class COMUpdatePhoneRequest{
	public String phone;
	public String pincode;
	public String newphone;
}
