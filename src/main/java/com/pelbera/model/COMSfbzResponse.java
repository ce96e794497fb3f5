/*
 * Response holder with nested lists: each Standard names a locktype and holds Cost entries, whose
 * min and max are strings rather than numbers.
 */
package com.pelbera.model;

import java.util.ArrayList;

public class COMSfbzResponse{
	public String result;
	public String reason;
	public ArrayList<Standard> standard;
	public static class Standard{
		public String locktype;
		public ArrayList<Cost> cost;
	}
	public static class Cost{
		public String lockname;
		public String min;
		public String max;
	}
}
