/*
 * Response holder for a list of notices; publishertime and validdate are ints, picurls is a raw
 * untyped ArrayList, and sum is a String here.
 */
package com.pelbera.model;

import java.util.ArrayList;

public class COMXctbResponse{
	public String result;
	public String reason;
	public ArrayList<Notices> notices;
	public static class Notices{
		public String no;
		public String title;
		public String content;
		public String sender;
		public int publishertime;
		public int validdate;
		public ArrayList picurls;
	}
	public String sum;
}
