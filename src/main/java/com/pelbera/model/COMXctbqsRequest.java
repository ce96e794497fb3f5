/*
 * Request holder that pairs a notice no with a phone.
 */
package com.pelbera.model;

/**
 * 寻车
 */
public class COMXctbqsRequest{
	public String no;
	public String phone;
}
