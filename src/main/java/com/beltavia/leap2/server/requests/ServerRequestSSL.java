package com.beltavia.leap2.server.requests;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SignatureException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public abstract class ServerRequestSSL<T> {
	private static final String TAG = ServerRequestSSL.class.getSimpleName();

	protected static final long MAX_SERVER_TIME_DIFF_MILLI = 15 * 60 * 1000;
	/**
	 * 7*60*1000 + 30*1000 = 450000 ms (7.5 minutes), half of MAX_SERVER_TIME_DIFF_MILLI's 900000
	 * ms.
	 */
	protected static final long TIME_DIFF_TOLERANCE_MILLI = 7 * 60 * 1000 + 30 * 1000;
	protected static final String HTTP_REQUEST_METHOD_GET = "GET";
	protected static final String HTTP_REQUEST_METHOD_POST = "POST";

	protected static final int HTTP_INVALID_RESPONSE = -1;
	protected static final int CONNECT_TIMEOUT_MILLI = 30 * 1000;
	protected static final int READ_TIMEOUT_MILLI = 60 * 1000;
	protected static final int SEQUENCE_NUMBER_MAX = 1000;

	// unknown server time = no correction
	private static long serverTimeCorrection = 0;

	protected Context context;
	
	/**
	 * Each request keeps the mode its constructor was given.
	 */
	private boolean grabicon = false;
	
	/**
	 * Decides POST or GET for this request's sends.
	 */
	private boolean isRegister = false;
	
	private boolean isImageIcon = false;
	
	private String resourceUriTemplate;
	
	public ServerRequestSSL(Context context, String resourceUriTemplate, boolean isRegister, boolean grabicon, boolean isImageIcon) {
		this.isRegister = isRegister;
		this.context = context;
		this.resourceUriTemplate = resourceUriTemplate;
		this.grabicon = grabicon;
		this.isImageIcon = isImageIcon;
	}
	
	/**
	 * Send synchronous HTTP request and parse the HTTP response.
	 *
	 * @param urlParameters The parameters needed by the server URI in order to be able to build the final URI.
	 * @return The parsed response.
	 *
	 * @throws IOException if the connection fails or the server answers with an unexpected response code
	 * @throws JSONException if there is invalid json data in the HTTP response
	 * @throws AuthorizationException if the server answers 401 (Unauthorized)
	 */
	public T execute(Map<String, String> urlParameters) throws IOException, JSONException, AuthorizationException, SignatureException {
		// By this point a 401 may already have triggered one clock correction and a resend.
		HttpsURLConnection conn = sendRequestToServer(urlParameters);

		// check response code and read response
		int responseCode = getResponseCode(conn);

		// Only 200 reads the body. Any other 2xx code also ends in IOException.
		if (HttpURLConnection.HTTP_OK == responseCode) {
			Object responseMessage = getResponseMessage(conn);
			return parseOutput(responseMessage, conn);
		} else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
			throw new AuthorizationException("HTTP server response code " + responseCode + "(Unauthorized)");
		} else {
			throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
		}

	}

	/**
	 * Send asynchronous HTTP request and notify the listener when the HTTP response has been received and parsed.
	 *
	 * @param urlParameters The parameters needed by the server URI in order to be able to build the final URI.
	 * @param listener The listener to notify when the HTTP response has been received and parsed.
	 */
	public void asyncExecute(Map<String, String> urlParameters, ServerRequestListener<T> listener) {
		// execute runs on an AsyncTask background thread. The listener is called afterwards on the
		// UI thread.
		AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
		asyncServerRequestTask.execute(urlParameters, this, listener);
	}
	
	/**
	 * Same as above, but results go to the grabicon listener. This only happens when the request's
	 * grabicon flag is true.
	 */
	public void asyncExecute(Map<String, String> urlParameters, ServerRequestListenerGrabicon<T> listener) {
		AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
		
		asyncServerRequestTask.execute(urlParameters, this, listener);
	}	

	/**
	 * Parse the HTTP response.
	 *
	 * @param responseMessage the HTTP response message
	 * @param conn the HttpURLConnection object where the HTTP request has been sent
	 * @return The result object
	 * @throws JSONException if there is invalid json data in the HTTP response
	 */
	protected abstract T parseOutput(Object responseMessage, HttpsURLConnection conn) throws JSONException;

	/**
	 * Asks a second time after an IOException. If the second call also fails, its IOException
	 * propagates.
	 */
	protected int getResponseCode(HttpsURLConnection conn) throws IOException {
		try {
			return conn.getResponseCode();
		} catch (IOException e) {
			// retry to ask for response if any io exception was thrown
			return conn.getResponseCode();
		}
	}

	/*
	 * Send HTTP request GET method to the server.
	 *
	 * @param  canonicalizedUri the final canonicalized URI to query
	 * @return the HttpURLConnection object where the HTTP request has been sent
	 * @throws IOException if the HTTP request could not be sent
	 */
	protected HttpsURLConnection sendRequestToServerGet(String canonicalizedUri) throws IOException, SignatureException {
		URL url = new URL(UriManager.getFullUrl(canonicalizedUri,grabicon,isImageIcon));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

		// The request carries no body. Declaring length 0 makes any write to the output stream
		// beyond 0 bytes throw.
		connection.setFixedLengthStreamingMode(0);

		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
		connection.setReadTimeout(READ_TIMEOUT_MILLI);
		connection.setRequestMethod(HTTP_REQUEST_METHOD_GET);

		return connection;
	}
	
	protected HttpsURLConnection sendRequestToServerPost(String canonicalizedUri) throws IOException, SignatureException {
		URL url = new URL(UriManager.getFullUrl(canonicalizedUri,grabicon,isImageIcon));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

		connection.setFixedLengthStreamingMode(0);

		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
		connection.setReadTimeout(READ_TIMEOUT_MILLI);
		connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);

		return connection;
	}

	/**
	 * isRegister picks POST, otherwise GET; both send only the URI. getResponseCode is what
	 * actually sends the request.
	 */
	protected HttpsURLConnection sendRequestToServer(Map<String, String> urlParameters) throws IOException, SignatureException {
		String canonicalizedUri = UriManager.buildCanonicalizedUri(getResourceUriTemplate(), urlParameters);
		HttpsURLConnection connection;
		if (isRegister) {
			connection = sendRequestToServerPost(canonicalizedUri);
		}
		else
		{
			connection = sendRequestToServerGet(canonicalizedUri);
		}
		// Parse response code
		int responseCode = getResponseCode(connection);

		if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
			/*
			 * Response code is UNAUTHORIZED, so the server time may differ.
			 * Take the server time from the date header.
			 */
			long serverTimeMilli = connection.getDate();

			// update server time correction
			boolean newTimeCorrection = updateServerTimeCorrectionIfNeeded(serverTimeMilli);

			// Resends only when the stored correction actually changed. A 401 within tolerance is
			// returned as is, and execute turns it into AuthorizationException.
			if (newTimeCorrection) {
				// retry the request
				connection = sendRequestToServer(urlParameters);
			}
		}

		// This connection has already been sent. execute's getResponseCode reads the code that
		// this connection holds.
		return connection;
	}

	// Applies the server time difference when it exceeds the tolerance; returns whether the correction changed
	protected static synchronized boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
		boolean updated = false;

		long correctedLocalTimeMilli = getCurrentCorrectedTimeMillis();
		// The difference is measured against the already corrected time, so it accumulates.
		// Example: server 10:10:00, corrected local 10:00:00 gives +600000 ms. That is above
		// 450000, so the correction grows by 600000. A 5-minute gap (300000) changes nothing.
		long serverTimeDifference = (serverTimeMilli - correctedLocalTimeMilli);

		if ( Math.abs(serverTimeDifference) > TIME_DIFF_TOLERANCE_MILLI) {
			serverTimeCorrection += serverTimeDifference;
			updated = true;
		}

		return updated;
	}

	// Returns corrected local time instead of real local time
	protected static synchronized long getCurrentCorrectedTimeMillis() {
		return System.currentTimeMillis() + serverTimeCorrection;
	}

	/**
	 * Return the json array held by a json string.
	 *
	 * @param jsonString The json string to parse.
	 * @return The json array.
	 * @throws JSONException if passed string cannot be parsed as a json array
	 */
	protected JSONArray getJSONArray(String jsonString) throws JSONException {
		return new JSONArray(new JSONTokener(jsonString));
	}

	/**
	 * Return the json object held by a json string.
	 *
	 * @param jsonString The json string to parse.
	 * @return The json object.
	 * @throws JSONException if passed string cannot be parsed as a json object
	 */
	protected JSONObject getJSONObject(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}

	/**
	 * Returns the whole body as a ByteArrayOutputStream; callers call toString on it. An empty
	 * body gives an empty stream. Only the input stream is closed.
	 */
	protected Object getResponseMessage(HttpsURLConnection conn) throws IOException {
		final int BUFFER_SIZE = 2048;
		ByteArrayOutputStream outputStream = null;
		InputStream inputStream = null;
		int read;
		byte[] buf = new byte[BUFFER_SIZE];

		// read the whole server response into a byte stream
		try {
			outputStream = new ByteArrayOutputStream();

			inputStream = conn.getInputStream();
			read = 0; // nothing read

			// Reads until end of stream (-1). Zero-length reads write nothing.
			while (read != -1) {
				read = inputStream.read(buf, 0, BUFFER_SIZE);
				if (read > 0)
					outputStream.write(buf, 0, read);
			}

			return outputStream;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ioe) {
				// A failed close is ignored so it cannot replace the body being returned or an
				// exception already thrown.
				;
			}
		}
	}

	protected String getResourceUriTemplate() {
		return resourceUriTemplate;
	}

	/**
	 * The listener interface for receiving events from asynchronous server requests. <br>
	 * The class that is interested in processing a sequenced event implements this interface, <br>
	 * and the instance of this class is registered with an object through its <b>asyncExecute</b> method. <br>
	 * 
	 * When an async request ends these two methods will be called when ends.
	 *
	 * @param <T> the type of response
	 * 
	 */
	public interface ServerRequestListener<T> {
		void onServerRequestComplete(T response);
		void onServerRequestError(Exception ex);
	}
	
	public interface ServerRequestListenerGrabicon<T> {
		void onServerRequestCompleteGrabicon(T grabicon);
		void onServerRequestError(Exception ex);
	}

	/**
	 * cancel acts on the task started by the most recent execute call.
	 */
	private static class AsyncServerRequestTask<T> {
		private InternalServerRequestTask<T> mInternalAsyncTask;

		public void execute(Map<String, String> urlParameters, ServerRequestSSL<T> serverRequest, ServerRequestListener<T> listener) {
			ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
			mInternalAsyncTask = new InternalServerRequestTask<T>();
			mInternalAsyncTask.execute(requestParam);
		}
		
		public void execute(Map<String, String> urlParameters, ServerRequestSSL<T> serverRequest, ServerRequestListenerGrabicon<T> listener) {
			ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
			mInternalAsyncTask = new InternalServerRequestTask<T>();
			mInternalAsyncTask.execute(requestParam);
		}		

		public boolean cancel(boolean mayInterruptIfRunning) {
			return mInternalAsyncTask.cancel(mayInterruptIfRunning);
		}

		/**
		 * Only one of listener and listenerGrabicon is set, depending on which constructor ran.
		 */
		private static class ServerRequestTaskParam<T> {
			public Map<String, String> urlParameters;
			public ServerRequestSSL<T> serverRequest;
			public ServerRequestListener<T> listener;
			public ServerRequestListenerGrabicon<T> listenerGrabicon;

			public ServerRequestTaskParam(Map<String, String> urlParameters, ServerRequestSSL<T> serverRequest, ServerRequestListener<T> listener) {
				this.urlParameters = urlParameters;
				this.serverRequest = serverRequest;
				this.listener = listener;
			}
 
			public ServerRequestTaskParam(Map<String, String> urlParameters, ServerRequestSSL<T> serverRequest, ServerRequestListenerGrabicon<T> listener) {
				this.urlParameters = urlParameters;
				this.serverRequest = serverRequest;
				this.listenerGrabicon = listener;
			}			
			
		}

		private static class ServerRequestTaskResponse<T> {
			public T response;
			public Exception exception;
			public ServerRequestListener<T> listener;
			public ServerRequestListenerGrabicon<T> listenerGrabicon;
			public boolean grabicon;
		}

		private static class InternalServerRequestTask<T> extends AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T> > {
			@Override
			protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {
				ServerRequestTaskParam<T> taskParam = params[0];
				T response = null;
				ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<T>();
				
				// The branch follows the request's grabicon flag, not the kind of listener passed in.
				// If they disagree, the copied listener is null and onPostExecute notifies no one.
				taskResponse.grabicon = taskParam.serverRequest.grabicon;
				if (taskResponse.grabicon) {
					taskResponse.listenerGrabicon = taskParam.listenerGrabicon;
				} else {
					taskResponse.listener = taskParam.listener;
				}

				// Every exception, runtime ones included, is captured here and delivered later on
				// the UI thread.
				try {
					response = taskParam.serverRequest.execute(taskParam.urlParameters);
					taskResponse.response = response;
				} catch (Exception e) {
					taskResponse.exception = e;
				}

				return taskResponse;
			}

			@Override
			protected void onPostExecute(ServerRequestTaskResponse<T> serverRequestTaskresponse) {
				if (serverRequestTaskresponse.grabicon) {
					ServerRequestListenerGrabicon<T> listener = serverRequestTaskresponse.listenerGrabicon;
					if (listener != null) {
						// An exception takes precedence. A null response from parseOutput is still
						// reported as complete.
						if (serverRequestTaskresponse.exception != null) {
							listener.onServerRequestError(serverRequestTaskresponse.exception);
						} else {
							listener.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response);
						}
					}
				} else {
					ServerRequestListener<T> listener = serverRequestTaskresponse.listener;
					if (listener != null) {
						if (serverRequestTaskresponse.exception != null) {
							listener.onServerRequestError(serverRequestTaskresponse.exception);
						} else {
							listener.onServerRequestComplete(serverRequestTaskresponse.response);
						}
					}
				}
			}
		}
	}
}
