/*
 * Minimal response holder with only a result string and a reason string.
 */
package com.pelbera.model;

public class COMNormalResponse{
	public String result;
	public String reason;
}
