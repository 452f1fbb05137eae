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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public abstract class TtjImageServerRequest<T> {
	private static final String TAG = TtjImageServerRequest.class.getSimpleName();

	protected static final long MAX_SERVER_TIME_DIFF_MILLI = 15 * 60 * 1000;
	/**
	 * 450000 ms (7.5 minutes), half of the 900000 ms maximum.
	 */
	protected static final long TIME_DIFF_TOLERANCE_MILLI = 7 * 60 * 1000 + 30 * 1000;
	protected static final String HTTP_REQUEST_METHOD_GET = "GET";

	protected static final int HTTP_INVALID_RESPONSE = -1;
	protected static final int CONNECT_TIMEOUT_MILLI = 30 * 1000;
	protected static final int READ_TIMEOUT_MILLI = 60 * 1000;
	protected static final int SEQUENCE_NUMBER_MAX = 1000;

	// unknown server time = no correction
	private static long serverTimeCorrection = 0;
	/**
	 * The task this request started last.
	 */
	private AsyncServerRequestTask LocalAsyncServerRequestTask;
	
	/**
	 * This request's number, handed back to its listener.
	 */
	private int numb = 0;

	
	protected Context context;

	private String resourceUriTemplate;
	
	public TtjImageServerRequest(Context context, String resourceUriTemplate, int numb) {
		this.context = context;
		this.resourceUriTemplate = resourceUriTemplate;
		this.numb = numb;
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
		// sendRequestToServer may already have resent once after a 401 that changed the clock
		// correction.
		HttpURLConnection conn = sendRequestToServer(urlParameters);

		// check response code and read response
		int responseCode = getResponseCode(conn);

		// Only 200 reads the body. Any other code ends in AuthorizationException (401) or
		// IOException.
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
	public void asyncExecute(Map<String, String> urlParameters, TtjImageServerRequestListenerGrabImage<T> listener) {
		AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
		LocalAsyncServerRequestTask = asyncServerRequestTask;
		asyncServerRequestTask.execute(urlParameters, this, listener);
	}
	
	/**
	 * cancel(true) may interrupt the background thread. A cancelled AsyncTask runs onCancelled
	 * instead of onPostExecute, so the listener gets no callback.
	 */
	public void cancelAsyncExecute(){
		LocalAsyncServerRequestTask.cancel(true);	
	}

	/**
	 * Parse the HTTP response.
	 *
	 * @param responseMessage the HTTP response message
	 * @param conn the HttpURLConnection object where the HTTP request has been sent
	 * @return The result object
	 * @throws JSONException if there is invalid json data in the HTTP response
	 */
	protected abstract T parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException;

	protected int getResponseCode(HttpURLConnection conn) throws IOException {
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
	protected HttpURLConnection sendRequestToServerGet(String canonicalizedUri) throws IOException, SignatureException {
		// The URL comes from the template. sendRequestToServer passes that same template as
		// canonicalizedUri.
		URL url = new URL(getResourceUriTemplate());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
		connection.setReadTimeout(READ_TIMEOUT_MILLI);
		connection.setRequestMethod(HTTP_REQUEST_METHOD_GET);

		return connection;
	}

	protected HttpURLConnection sendRequestToServer(Map<String, String> urlParameters) throws IOException, SignatureException {
		// urlParameters are only handed on to the resend after a 401.
		String canonicalizedUri = getResourceUriTemplate();
		HttpURLConnection connection = sendRequestToServerGet(canonicalizedUri);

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

			// Resends only if the correction changed. Otherwise the 401 reaches execute and
			// becomes AuthorizationException.
			if (newTimeCorrection) {
				// retry the request
				connection = sendRequestToServer(urlParameters);
			}
		}

		return connection;
	}

	// Applies the server time difference when it exceeds the tolerance; returns whether the correction changed
	protected static synchronized boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
		boolean updated = false;

		long correctedLocalTimeMilli = getCurrentCorrectedTimeMillis();
		// Example: server 10:10:00, corrected local 10:00:00 gives +600000 ms, which exceeds
		// 450000 and is added to the correction. A 300000 ms gap is ignored.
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
	 * Whole body as a ByteArrayOutputStream; an empty body gives an empty stream. Only the input
	 * stream is closed.
	 */
	protected Object getResponseMessage(HttpURLConnection conn) throws IOException {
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

			// Loops until -1. Zero-length reads write nothing.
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
				// A close failure is ignored so it cannot mask the returned body or an earlier
				// exception.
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
	public interface TtjImageServerRequestListenerGrabImage<T> {
		/**
		 * numb carries the number of the request that finished.
		 */
		void onServerRequestCompleteGrabicon(T grabicon, int numb);
		void onServerRequestError(Exception ex, int numb);
	}

	private static class AsyncServerRequestTask<T> {
		private InternalServerRequestTask<T> mInternalAsyncTask;

		public void execute(Map<String, String> urlParameters, TtjImageServerRequest<T> serverRequest, TtjImageServerRequestListenerGrabImage<T> listener) {
			ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
			mInternalAsyncTask = new InternalServerRequestTask<T>();
			mInternalAsyncTask.execute(requestParam);
		}
		
		public boolean cancel(boolean mayInterruptIfRunning) {
			return mInternalAsyncTask.cancel(mayInterruptIfRunning);
		}

		private static class ServerRequestTaskParam<T> {
			public Map<String, String> urlParameters;
			public TtjImageServerRequest<T> serverRequest;
			public TtjImageServerRequestListenerGrabImage<T> listener;

			public ServerRequestTaskParam(Map<String, String> urlParameters, TtjImageServerRequest<T> serverRequest, TtjImageServerRequestListenerGrabImage<T> listener) {
				this.urlParameters = urlParameters;
				this.serverRequest = serverRequest;
				this.listener = listener;
			}

		}

		private static class ServerRequestTaskResponse<T> {
			public T response;
			public Exception exception;
			public TtjImageServerRequestListenerGrabImage<T> listener;
			public int numb;
		}

		private static class InternalServerRequestTask<T> extends AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T> > {
			@Override
			protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {
				ServerRequestTaskParam<T> taskParam = params[0];
				T response = null;
				ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<T>();
				// The listener is copied unconditionally, unlike ServerRequestSSL, which chooses
				// by a flag.
				taskResponse.listener = taskParam.listener;
				taskResponse.numb = taskParam.serverRequest.numb;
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
				TtjImageServerRequestListenerGrabImage<T> listener = serverRequestTaskresponse.listener;
				if (listener != null) {
					// An exception wins. A null parsed result is still passed to
					// onServerRequestCompleteGrabicon.
					if (serverRequestTaskresponse.exception != null) {
						listener.onServerRequestError(serverRequestTaskresponse.exception,  serverRequestTaskresponse.numb);
					} else {
						listener.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response, serverRequestTaskresponse.numb);
					}
				}
			}
		}
	}
}
