/*
 * Request holder for one record: contact, lock and payment strings, boxed coordinates that may
 * stay null, an int cost, and a list of pictures given by name and encoded string.
 */
package com.pelbera.model;

import java.util.ArrayList;

/**
 * 交易登记
 */
public class COMJydjRequest{
	public String lockerphone;
	public String phone;
	public String name;
	public String locktype;
	public String requestno;
	public String paytype;
	public String gps;
	public Double latitude;
	public Double longitude;
	public String address;
	public int cost;
	public ArrayList<Pics> pics;
	public static class Pics{
		public String picname;
		public String picstring;
	}
}
