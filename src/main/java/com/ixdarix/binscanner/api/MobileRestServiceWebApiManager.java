/*
 * Holds one WebApiManager for the mobile REST service base URL. Only the first init call creates
 * it, and getInstance returns null before that.
 */
package com.ixdarix.binscanner.api;

import android.content.Context;

public class MobileRestServiceWebApiManager
{
	private static WebApiManager instance;

	public static WebApiManager getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		if (instance == null)
			instance = new WebApiManager(context, WebApiHelper.MOBILE_REST_SERVICE_START);
	}
}
