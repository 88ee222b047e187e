/*
 * Uploads a text body as a block blob with an asynchronous PUT and reports the outcome to a
 * PutBlobContract. The constructor fixes the request timestamp and takes the interface from
 * BlobApiManager, so BlobApiManager.init must have run first. It also builds the target URL from
 * the storage account and container preferences. callWebApi then enqueues the request, and
 * Retrofit calls back onResponse or onFailure.
 */
package com.ixdarix.binscanner.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PutBlobClient implements WebApiContract, Callback<Void>
{
	private static final String TAG = "PutBlob";
	SendErrorBody sendErrorBody;
	WebApiInterface webApiInterface;
	String token;
	String putBody;
	String blobName;
	String container;
	String storageAccount;
	String url;
	PutBlobContract callback;
	String dateTime;

	public PutBlobClient(Context context, String putBody, String token, String blobName, PutBlobContract callback)
	{
		this.putBody = putBody;
		this.blobName = blobName;
		WebApiManager webApiManager = BlobApiManager.getInstance();

		// The date is formatted RFC 1123 style in GMT with the US locale and sent as x-ms-date. It
		// is taken at construction, so a client built long before callWebApi sends an older
		// timestamp.
		DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateTime = dateFormat.format(new Date());

		this.callback = callback;
		webApiInterface = webApiManager.getWebApiInterface();
		this.token = token;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		storageAccount = sp.getString("StorageAccount", "");
		container = sp.getString("Container", "scanfileslive");
		// The URL ends in "/" so blobName can be appended directly. Because it is passed through
		// @Url as an absolute URL, it takes the place of the manager's base URL.
		url = "https://" + storageAccount + ".blob.core.windows.net/" + container + "/";
	}
	@Override public void callWebApi()
	{
		RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), putBody);
		Call<Void> call = webApiInterface.putBlob(url + blobName, WebApiHelper.BEARER + token, dateTime, requestBody);
		call.enqueue(this);
	}

	@Override public void onResponse(Call<Void> call, Response<Void> response)
	{
		// Success requires exactly status 201 with no error body. Any other status, including 200,
		// is reported as a failure.
		if (response.code() == 201 && response.errorBody() == null)
			callback.onBlobSuccess();
		else
			callback.onBlobFailure();

		// Logging runs after the callback has already been told the result. Reading the error body
		// consumes its stream and may throw IOException, which is caught here.
		try
		{
			if (response.errorBody() != null)
				Log.d(TAG, response.errorBody().string());
			else if (response.body() != null)
				Log.d(TAG, response.code() + response.body().toString());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reached on transport problems such as connection or read timeouts, where no HTTP response
	 * exists.
	 */
	@Override public void onFailure(Call<Void> call, Throwable t)
	{
		callback.onBlobFailure();
	}
}
