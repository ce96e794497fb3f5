/*
 * Request holder with the phone plus the old and new password strings.
 */
package com.pelbera.model;

/**
 * 修改密码
 */
public class COMUpdatePasswordRequest{
	public String phone;
	public String oldpassword;
	public String newpassword;
}
