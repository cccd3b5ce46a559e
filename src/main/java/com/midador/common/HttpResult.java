/*
 * Result of ApiRequest.postForm: an HTTP status or a negative local error, plus the body.
 */
package com.midador.common;

public class HttpResult
{
	public int status;
	public String body;
}
