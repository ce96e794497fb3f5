/*
 * Response holder whose requests list gives each entry a long date plus no, name, phone, address
 * and orderstate strings.
 */
package com.pelbera.model;

import java.util.ArrayList;

public class COMWxddResponse{
	public String result;
	public String reason;
	public ArrayList<Requests> requests;
	public static class Requests{
		public long date;
		public String no;
		public String name;
		public String phone;
		public String address;
		public String orderstate;
	}
}
