/*
 * Request holder that pairs a no value with a lockerphone value, both plain strings.
 */
package com.pelbera.model;

public class COMCallphoneRequest{
	public String no;
	public String lockerphone;
}
