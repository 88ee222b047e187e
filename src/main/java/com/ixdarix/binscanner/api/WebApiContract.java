/*
 * Single-method contract for clients that start their own web request, as PutBlobClient does.
 */
package com.ixdarix.binscanner.api;

public interface WebApiContract
{
	public void callWebApi();
}
