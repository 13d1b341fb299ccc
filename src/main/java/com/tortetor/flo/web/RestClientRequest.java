/*
 * Runs one HTTP GET or POST off the main thread and hands the response body, status code and a
 * caller-chosen integer id back through OnAsyncRequestComplete. A caller builds the object with a
 * callback target, adds params and headers, sets the method, then calls execute with the URL as
 * the first argument. doInBackground builds the request from the shared params and headers lists
 * and passes it to executeRequest. executeRequest stores responseCode and message in fields, and
 * onPostExecute then reads responseCode. An AsyncTask instance can execute only once, so every
 * request needs a new object.
 */
package com.tortetor.flo.web;

import android.app.Activity;
import android.app.Service;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RestClientRequest extends AsyncTask<String, String, String> {
	/**
	 * Used by the various constructors to obtain the interface type instance of
	 * the caller of the AsynchTask instance.
	 */
	private OnAsyncRequestComplete caller;
	/**
	 * Identifcation code for the specific web service called from the
	 * AsynchTask
	 */
	private int webserviceType;
	/**
	 * Collection of the key/value parameter values to be passed in the
	 * webservice call.
	 */
	private ArrayList<BasicNameValuePair> params;

	/**
	 * Collection of the key/value headers to be sent with the webservice
	 * call.
	 */
	private ArrayList<BasicNameValuePair> headers;
	/**
	 * Range of values defining the HTTP request methods available.
	 */
	private RequestMethod method;

	/**
	 * Status message response if any from the server;
	 */

	private String message;

	/**
	 * Status code from webservice response to indicate successful completion or
	 * error.
	 */
	private int responseCode;

	/**
	 * Connection timeout length
	 */
	private int connectionTimeout = 10000;

	/**
	 * Interface to provide a callback to object instances implementing the
	 * interface. Implementors of this interface will be host classes which
	 * require the use of OnAsyncRequestComplete to provide them feedback
	 * concerning the completion of a long running asynchronous task, as is
	 * common with long-running web service requests
	 * 
	 */
	public interface OnAsyncRequestComplete {
		/**
		 * Receives the body (null when the request failed or had no entity), the HTTP status (0 if
		 * no response arrived) and the id given at construction; it is called on the main thread
		 * from onPostExecute.
		 */
		public void asyncResponse(String response, int responseCode,
				int webserviceType);
	}

	/**
	 * Constructs a new http request given the a caller to the class handling
	 * the callback.
	 * 
	 * @param caller
	 */
	public RestClientRequest(Activity caller) {
		// The cast throws ClassCastException at construction if the activity does not implement
		// OnAsyncRequestComplete, and this constructor leaves webserviceType at 0.
		this.caller = (OnAsyncRequestComplete) caller;
		params = new ArrayList<BasicNameValuePair>();
		headers = new ArrayList<BasicNameValuePair>();
	}

	/**
	 * Constructs a new http request given the an integer flag for the type of
	 * web service request being made.This constructor is used for web service
	 * request within an activity.
	 * 
	 * @param webService
	 *            web service ID
	 */

	public RestClientRequest(Activity activity, int webService) {
		this.caller = (OnAsyncRequestComplete) activity;
		this.webserviceType = webService;
		params = new ArrayList<BasicNameValuePair>();
		headers = new ArrayList<BasicNameValuePair>();
	}

	/**
	 * Constructs a new http request given the an integer flag for the type of
	 * web service request being made.This constructor is used for web service
	 * request within a Service
	 * 
	 * @param service
	 *            service handling the callback
	 * @param webService
	 *            web service ID
	 */

	public RestClientRequest(Service service, int webService) {
		// As with the Activity constructors, the service must implement the callback interface or
		// the cast fails here.
		this.caller = (OnAsyncRequestComplete) service;
		this.webserviceType = webService;
		params = new ArrayList<BasicNameValuePair>();
		headers = new ArrayList<BasicNameValuePair>();
	}

	/**
	 * Constructs a new http request given the an integer flag for the type of
	 * web service request being made.This constructor is used for making
	 * webservice request withing a class or instance object that is not an
	 * activity or a service instance.
	 * 
	 * @param webService
	 *            web service ID
	 */
	public RestClientRequest(OnAsyncRequestComplete caller, int webService,
			boolean isActivity) {
		// No cast is needed because the caller is already typed as the interface; the timeout
		// keeps its 10000 ms default.
		this.caller = caller;
		this.webserviceType = webService;
		params = new ArrayList<BasicNameValuePair>();
		headers = new ArrayList<BasicNameValuePair>();

	}

	/**
	 * Constructs a new http request given the an integer flag for the type of
	 * web service request being made.This constructor is used for making
	 * webservice request withing a class or instance object that is not an
	 * activity or a service instance. This Constructor allows the calling view
	 * to set a custom connection timeout in milliseconds
	 * 
	 * @param webService
	 *            web service ID
	 */
	public RestClientRequest(OnAsyncRequestComplete caller, int webService,
			boolean isActivity, int timeOut) {
		this.caller = caller;
		this.webserviceType = webService;
		params = new ArrayList<BasicNameValuePair>();
		headers = new ArrayList<BasicNameValuePair>();
		// This one value is later used for both the connect timeout and the socket read timeout in
		// executeRequest.
		this.connectionTimeout = timeOut;

	}

	/**
	 * Adds a parameter and value to the arraylist of request params
	 * 
	 * @param name
	 * @param value
	 */
	public void AddParam(String name, String value) {
		// Duplicates are kept, so adding the same name twice sends it twice; for GET the pairs
		// become the query string, for POST a form body.
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Adds a header and value to the arraylist of request headers
	 * 
	 * @param name
	 * @param value
	 */
	public void AddHeader(String name, String value) {
		// Headers are sent unchanged with both GET and POST, and a name added twice produces two
		// headers.
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Sets the request method (GET,POST) for the this instance fo the
	 * RestClientCall
	 * 
	 * @param requestMethod
	 */
	public void setRequestMethod(RequestMethod requestMethod) {
		// Must be called before execute: with no method set, the switch in doInBackground throws
		// NullPointerException, which is caught, and null is delivered to the caller.
		this.method = requestMethod;
	}

	/**
	 * This method is called by the AsyncTask Execute call. This executes the
	 * asynchronous call to the server via the executeRequest method
	 * 
	 * @param urls
	 *            string defining server URL and method--typically the only
	 *            entry in the collection of variable arguments
	 * @return
	 */
	protected String doInBackground(String... urls) {

		String response = null;
		// Only the first vararg is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here, outside the try block.
		String url = urls[0];

		try {
			switch (method) {
			case GET:
				String combinedParams = "";
				// Builds the query string: for params a=1 and q=x y the loop yields ?a=1&q=x+y,
				// since URLEncoder turns the space into plus; names are appended as given.
				if (!params.isEmpty()) {
					combinedParams += "?";
					for (NameValuePair p : params) {
						String paramString = p.getName() + "="
								+ URLEncoder.encode(p.getValue(), "UTF-8");
						// Right after the leading ? the length is 1, so the first pair is added
						// without &, and every later pair gets one.
						if (combinedParams.length() > 1) {
							combinedParams += "&" + paramString;
						} else {
							combinedParams += paramString;
						}
					}
				}
				Log.v("db2bi", "get======" + url);
				HttpGet getRequest = new HttpGet(url + combinedParams);

				for (NameValuePair h : headers) {
					getRequest.addHeader(h.getName(), h.getValue());
				}

				// The base url without the query is passed along, and executeRequest uses it only
				// for logging.
				response = executeRequest(getRequest, url);
				break;
			case POST:
				HttpPost postRequest = new HttpPost(url);

				for (NameValuePair h : headers) {
					postRequest.addHeader(h.getName(), h.getValue());
				}

				if (!params.isEmpty()) {
					// Params become a UTF-8 form-encoded body; with none, the POST is sent without
					// an entity.
					postRequest.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
				}
				response = executeRequest(postRequest, url);
				break;
			}
		} catch (UnsupportedEncodingException e) {

			// Encoding failures and the missing-method case are only printed; response stays null
			// and onPostExecute still runs with it.
			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Called when the doInBackground() method has completed; passes the result
	 * to the caller's callback.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// responseCode holds the status stored by executeRequest, or 0 if no response was
		// received.
		caller.asyncResponse(result, responseCode, this.webserviceType);

	}

	@Override
	protected void onCancelled() {
		// When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the caller
		// gets no callback.
		super.onCancelled();
	}

	/**
	 * Executes the actual HTTPRequest call to the server.
	 * 
	 * @param request
	 * @param url
	 * @return
	 */
	private String executeRequest(HttpUriRequest request, String url) {
		Log.v("db2bi", "  URL==" + url);
		String result = null;
		// A fresh client with its own parameters is built per call, so connectionTimeout applies
		// both to connecting and to waiting for data.
		HttpParams httpparameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpparameters,
				connectionTimeout);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpparameters, connectionTimeout);

		HttpClient client = new DefaultHttpClient(httpparameters);
		try {

			HttpResponse response = client.execute(request);
			// Status and reason phrase go into fields rather than the return value; only
			// responseCode reaches the caller.
			responseCode = response.getStatusLine().getStatusCode();

			message = response.getStatusLine().getReasonPhrase();

			HttpEntity entity = response.getEntity();

			// A response without an entity leaves result null even though responseCode is set.
			if (entity != null) {

				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
				Log.v("db2bi", "  response==" + result);

				instream.close();

			}
			// The connection manager is shut down on success and in both catch blocks, so each
			// call releases its own client.
			client.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			// Protocol and network failures leave result null, and responseCode stays 0 if execute
			// threw before a status was read.
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Converts inputstream from servers response into a string for processing
	 * 
	 * @param inputStream
	 * @return
	 */

	private String convertStreamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// Every line, including the last, gets a trailing newline, so a body "ok" comes back
			// as "ok\n", and \r\n endings become \n.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error partway through returns whatever was read up to that point.
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
