/*
 * Names the two HTTP methods that RestClientRequest's request switch handles.
 */
package com.tortetor.flo.web;

/**
 * ENUM class RequestMethod defines the HTTP Request Methods
 *          available to the RestClientRequest class for AsynchTask web services
 *          calls.
 *
 */
public enum RequestMethod {
	GET, POST
}
