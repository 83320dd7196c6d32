package com.elvavik.icareall.http;

/**
 * Receives the reply of an {@link HttpRequest}: the HTTP status (not 200 when the request failed),
 * the body and the request type the caller gave.
 */
public interface HttpResponseListener {
	void response(int status, String data, int method);
}
