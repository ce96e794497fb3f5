/*
 * Request holder with a lockerphone, a year and a month as strings, and a long time that stays 0
 * if it is not set.
 */
package com.pelbera.model;

/**
 * 历史交易
 */
public class COMLsjyRequest{
	public String lockerphone;
	public String year;
	public String month;
	public long localmaxtransactiontime;
}
