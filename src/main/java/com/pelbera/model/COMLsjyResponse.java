/*
 * Response holder whose records list gives each record its own Pics list; Records points to the
 * sibling static Pics class, and the totals sum and income are plain ints that default to 0.
 */
package com.pelbera.model;

import java.util.ArrayList;

public class COMLsjyResponse{
	public String result;
	public String reason;
	public ArrayList<Records> records;
	public static class Records{
		public String transactionid;
		public long date;
		public String phone;
		public String name;
		public int cost;
		public String locktype;
		public String paytype;
		public String gps;
		public String address;
		public ArrayList<Pics>pics;
	}
	public static class Pics{
		public String picstring;
		public String picname;
	}
	public int sum;
	public int income;
}
