/*
 * Request holder that pairs a phone with a password string.
 */
package com.pelbera.model;

/**
 * 注册
 */
public class COMRegisterRequest{
	public String phone;
	public String password;
}
