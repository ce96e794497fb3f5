/*
 * Request holder with a lockerphone and a long time that stays 0 if it is not set.
 */
package com.pelbera.model;

/**
 * 寻车
 */
public class COMXctbRequest{
	public String lockerphone;
	public long localmaxnoticetime;
}
