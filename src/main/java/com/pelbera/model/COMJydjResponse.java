/*
 * Response holder with result and reason strings, a long date, a transactionid and its own Pics
 * list type.
 */
package com.pelbera.model;

import java.util.ArrayList;

public class COMJydjResponse{
	public String result;
	public String reason;
	public long date;
	public String my2dcode;
	public ArrayList<Pics> pics;
	public static class Pics{
		public String picstring;
		public String picname;
	}
	public String transactionid;
}
