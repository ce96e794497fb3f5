/*
 * Request holder that carries a single phone string.
 */
package com.pelbera.model;

public class COMPhoneRequest{
	public String phone;
}
