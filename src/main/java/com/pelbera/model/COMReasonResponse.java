/*
 * Response holder with result and reason strings, the same fields as COMNormalResponse.
 */
package com.pelbera.model;

public class COMReasonResponse{
	public String result;
	public String reason;
}
