/*
 * Plain request holder: a phone, GPS text, optional boxed latitude and longitude, and a long time
 * value.
 */
package com.pelbera.model;

/**
 * 报警
 */
public class COMBjRequest{
	public String phone;
	public String gps;
	public Double latitude;
	public Double longitude;
	public long time;
}
