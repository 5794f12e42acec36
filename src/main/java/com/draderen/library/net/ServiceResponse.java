/*
 * A mutable holder with public fields. responseData is an Object, so the receiver casts it to
 * whatever the request produced.
 */
package com.draderen.library.net;

/**
 * Result of a request: 0 or an error code, and the data that came back.
 */
public class ServiceResponse {
	public int responseCode;
	public Object responseData;

	public ServiceResponse(int responseCode) {
		this(responseCode, null);
	}

	public ServiceResponse(int responseCode, Object responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}
}
