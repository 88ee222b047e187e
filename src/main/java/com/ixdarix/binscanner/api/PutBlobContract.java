/*
 * Callback pair through which PutBlobClient reports whether a blob upload succeeded or failed.
 */
package com.ixdarix.binscanner.api;

public interface PutBlobContract
{
	void onBlobSuccess();
	void onBlobFailure();
}
