/*
 * Request holder that pairs a phone with a deviceid; both are public strings and nothing checks
 * them.
 */
package com.pelbera.model;

public class COMLogoutRequest{
	public String phone;
	public String deviceid;
}
