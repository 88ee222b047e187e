/*
 * Builds the Retrofit stack for one base URL. The constructor creates, in dependency order, the
 * default shared preferences, a Gson with a fixed date pattern, a 10 MiB OkHttp disk cache in the
 * app cache directory, an OkHttp client with timeouts, a Retrofit instance and the generated
 * WebApiInterface. Each step reads what the previous one stored through a getter. A static default
 * instance for the main API URL is kept separately from the blob and mobile-rest holders, which
 * build their own instances.
 */
package com.ixdarix.binscanner.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApiManager implements WebApiManagerContract
{
	/**
	 * The default instance for URL_START, which stays null until init or setInstance is called.
	 */
	private static WebApiManager instance;

	private OkHttpClient okHttpClient;
	private Retrofit retrofit;
	private Cache cache;
	private Gson gson;
	private WebApiInterface webApiInterface;
	private SharedPreferences sharedPreferences;

	public static WebApiManager getInstance()
	{
		return instance;
	}

	public static void setInstance(WebApiManager instance)
	{
		WebApiManager.instance = instance;
	}

	public static void init(Context context)
	{
		// Only the first init call creates an instance. setInstance can replace it at any time,
		// for example with a manager for another base URL.
		if (instance == null)
			setInstance(new WebApiManager(context, WebApiHelper.URL_START));
	}

	public WebApiManager(Context context, String baseUrl)
	{
		sharedPreferences = createSharedPreferences(context);
		gson = createGson();
		cache = createOkHttpCache(context.getCacheDir());
		// The order matters: getCache() returns the field set on the line above, so swapping these
		// lines would pass a null cache.
		okHttpClient = createOkHttpClient(getCache());
		retrofit = createRetrofit(getOkHttpClient(), getGson(), baseUrl);
		webApiInterface = createWebApiInterface(getRetrofit());
	}

	private static WebApiInterface createWebApiInterface(Retrofit retrofit)
	{
		return retrofit.create(WebApiInterface.class);
	}

	@Override public WebApiInterface getWebApiInterface()
	{
		return webApiInterface;
	}

	public Cache getCache()
	{
		return cache;
	}

	public Gson getGson()
	{
		return gson;
	}

	public OkHttpClient getOkHttpClient()
	{
		return okHttpClient;
	}

	@Override public SharedPreferences getSharedPreferences()
	{
		return sharedPreferences;
	}

	public Retrofit getRetrofit()
	{
		return retrofit;
	}

	private static Retrofit createRetrofit(OkHttpClient okHttpClient, Gson gson, String baseUrl)
	{
		// Retrofit asks converter factories in the order they were added.
		// NullOnEmptyConverterFactory therefore gets the first chance at each body, and Gson comes
		// after it.
		Retrofit retrofit = new Retrofit.Builder()
				.addConverterFactory(new NullOnEmptyConverterFactory())
				.addConverterFactory(GsonConverterFactory.create(gson))
				.baseUrl(baseUrl)
				.client(okHttpClient)
				.build();
		return retrofit;
	}

	private static OkHttpClient createOkHttpClient(Cache cache)
	{
		// Connecting may take up to 10 seconds and each read up to 30 seconds. The write timeout
		// is left at OkHttp's default.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.cache(cache)
				.build();
		return okHttpClient;
	}

	private static Gson createGson()
	{
		Gson gson = new GsonBuilder().setDateFormat(WebApiHelper.YYYY_MM_DD_T_HH_MM_SS).create();
		return gson;
	}

	private static SharedPreferences createSharedPreferences(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences;
	}

	private static Cache createOkHttpCache(File cacheDir)
	{
		// 10 * 1024 * 1024 = 10,485,760 bytes is the most the cache may hold on disk before it
		// evicts entries.
		Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
		return cache;
	}
}
