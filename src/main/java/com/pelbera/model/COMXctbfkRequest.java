/*
 * Request holder that sends a no, a phone and free txt.
 */
package com.pelbera.model;

/**
 * 寻车
 */
public class COMXctbfkRequest{
	public String no;
	public String phone;
	public String txt;
}
