/*
 * Request holder with a phone, a pincode and the newpassword to set.
 */
package com.pelbera.model;

/**
 * 忘记密码
 */
public class COMZhmmRequest{
	public String phone;
	public String pincode;
	public String newpassword;
}
