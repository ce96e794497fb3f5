/*
 * Request holder with phone, password and deviceid strings, all left null until set.
 */
package com.pelbera.model;

/**
 * 登录
 */
public class COMLoginRequest{
	public String phone;
	public String password;
	public String deviceid;
}
