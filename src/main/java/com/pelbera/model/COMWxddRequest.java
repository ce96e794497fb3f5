/*
 * Request holder with a lockerphone and a long time that stays 0 if it is not set.
 */
package com.pelbera.model;

/**
 * 维修申请
 */
public class COMWxddRequest{
	public String lockerphone;
	public long localmaxrequesttime;
}
