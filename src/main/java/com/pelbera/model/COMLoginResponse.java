/*
 * Response holder with result and reason plus profile strings; the validity start and end are kept
 * as text, not as dates.
 */
package com.pelbera.model;

public class COMLoginResponse{
	public String result;
	public String reason;
	public String my2dcode;
	public String pic;
	public String name;
	public String corp;
	public String phone;
	public String licenceid;
	public String personalid;
	public String validitystart;
	public String	validityend;
}
