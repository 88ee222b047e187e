/*
 * Holds a process-wide WebApiManager aimed at the blob base URL. Unlike the other holders, init
 * replaces the instance on every call, and getInstance returns null until init runs.
 */
package com.ixdarix.binscanner.api;

import android.content.Context;

public class BlobApiManager
{
	private static WebApiManager instance;

	public static WebApiManager getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		instance = new WebApiManager(context, WebApiHelper.BLOB_START);
	}
}
