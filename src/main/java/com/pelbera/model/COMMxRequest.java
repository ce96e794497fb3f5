/*
 * Request holder that pairs a phone with a status string.
 */
package com.pelbera.model;

public class COMMxRequest{
	public String phone;
	public String status;
}
