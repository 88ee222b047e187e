/*
 * Retrofit declarations for two calls: a JSON POST of an error report relative to the manager's
 * base URL, and a blob PUT. For the PUT, the full URL, the bearer authorization and x-ms-date are
 * supplied on each call, while the fixed headers come from WebApiHelper.
 */
package com.ixdarix.binscanner.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface WebApiInterface
{
	@Headers("Content-Type: application/json")
	@POST("/JobService/MobileRestService.svc/SendError")
	Call<SendErrorBody> sendError(@Body SendErrorBody sendErrorBody);

	@Headers({
			WebApiHelper.CONTENT_TYPE_TEXT_PLAIN_HEADER,
			WebApiHelper.X_MS_VERSION,
			WebApiHelper.X_MS_BLOB_CONTENT,
			WebApiHelper.X_MS_BLOB_TYPE,
			WebApiHelper.X_MS_META_M1,
			WebApiHelper.X_MS_META_M2

	})
	@PUT
	Call<Void> putBlob(
			@Url String url,
			@Header(WebApiHelper.AUTHORIZATION) String authorization,
			@Header(WebApiHelper.X_MS_DATE) String dateTime,
			@Body RequestBody body);
}
