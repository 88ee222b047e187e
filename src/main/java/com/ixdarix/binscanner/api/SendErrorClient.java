/*
 * Posts an error report to the mobile REST service without waiting for the result. The constructor
 * trims the message and stack trace, then takes the interface from MobileRestServiceWebApiManager,
 * which must already be initialised. sendError enqueues the POST.
 */
package com.ixdarix.binscanner.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendErrorClient implements Callback<SendErrorBody>
{
	SendErrorBody sendErrorBody;
	WebApiInterface webApiInterface;

	public SendErrorClient(SendErrorBody sendErrorBody)
	{
		this.sendErrorBody = sendErrorBody;

		// Both fields must be non-null or length() throws. Values are cut to their first 2000
		// characters, and the caller's object is changed in place.
		if (sendErrorBody.logMessage.length() > 2000)
			sendErrorBody.logMessage = sendErrorBody.logMessage.substring(0, 2000);

		if (sendErrorBody.exceptionStackTrace.length() > 2000)
			sendErrorBody.exceptionStackTrace = sendErrorBody.exceptionStackTrace.substring(0, 2000);

		WebApiManager webApiManager = MobileRestServiceWebApiManager.getInstance();
		webApiInterface = webApiManager.getWebApiInterface();
	}

	public void sendError()
	{
		Call<SendErrorBody> call = webApiInterface.sendError(sendErrorBody);
		call.enqueue(this);
	}

	/**
	 * The server's reply is ignored; only transport failures are printed.
	 */
	@Override public void onResponse(Call<SendErrorBody> call, Response<SendErrorBody> response)
	{
	}

	@Override public void onFailure(Call<SendErrorBody> call, Throwable t)
	{
		t.printStackTrace();
	}
}
