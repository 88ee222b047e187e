/*
 * Exposes the preferences and the Retrofit interface that WebApiManager builds.
 */
package com.ixdarix.binscanner.api;

import android.content.SharedPreferences;

public interface WebApiManagerContract
{
	SharedPreferences getSharedPreferences();
	WebApiInterface getWebApiInterface();
}
