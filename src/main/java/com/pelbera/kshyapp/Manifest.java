/*
 * Declares the permission name string used for JPush messages.
 */
package com.pelbera.kshyapp;

public final class Manifest 
{

	public static final class permission 
	{
		public static final String JPUSH_MESSAGE="com.pelbera.kshyapp.permission.JPUSH_MESSAGE";

	}

}
