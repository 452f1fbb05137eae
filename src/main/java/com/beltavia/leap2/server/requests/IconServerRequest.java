/*
 * Base for a GET download of one URL whose raw body bytes a subclass's parseOutput turns into T.
 * execute blocks while sendRequestToServer opens the connection, then checks the response code and
 * reads the whole body into a ByteArrayOutputStream. asyncExecute runs execute on an AsyncTask and
 * reports the result or exception, with the constructor's numb, to a listener on the main thread.
 * A static clock correction shared by every instance is adjusted when a 401 reply's Date header is
 * far from local time.
 */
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

public abstract class IconServerRequest<T> {

	private static final String TAG = IconServerRequest.class.getSimpleName();

	/**
	 * Both callbacks receive the numb passed to the constructor, so one listener can serve several
	 * requests and tell their results apart.
	 */
	public interface IconServerRequestListenerGrabicon<T> {
		public void onServerRequestCompleteGrabicon(T response,int numb);
		public void onServerRequestError(Exception exception, int numb);
	}
	
	protected static final String HTTP_REQUEST_METHOD_GET = "GET";
	/**
	 * Connect timeout of 30 s and read timeout of 60 s, both applied in sendRequestToServerGet.
	 */
	protected static final int CONNECT_TIMEOUT_MILLI = 30000;
	protected static final int READ_TIMEOUT_MILLI = 60000;
	private static final int BUFFER_SIZE = 2048;
	

	protected Context context;
	private String resourceUriTemplate;
	private int numb;

	/**
	 * Holds only the task from the latest asyncExecute call, the one cancelAsyncExecute cancels;
	 * it is null until asyncExecute runs.
	 */
	private AsyncServerRequestTask LocalAsyncServerRequestTask;

	public IconServerRequest(Context context, String resourceUriTemplate, int numb) {
		this.context = context;
		this.resourceUriTemplate = resourceUriTemplate;
		this.numb = numb;
	}

	public T execute(Map<String, String> urlParameters) throws IOException, JSONException, AuthorizationException, SignatureException {
		HttpURLConnection conn = sendRequestToServer(urlParameters);

		int responseCode = getResponseCode(conn);
		// Only 200 is accepted: 401 becomes AuthorizationException and anything else, such as 404,
		// becomes IOException with the code in its message.
		if (HttpURLConnection.HTTP_OK != responseCode) {
			if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
				throw new AuthorizationException("HTTP server response code " + responseCode
						+ "(Unauthorized)");
			} else {
				throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
			}
		}

		final Object responseMessage = getResponseMessage(conn);
		return parseOutput(responseMessage, conn);
	}

	public void asyncExecute(Map<String, String> urlParameters, IconServerRequestListenerGrabicon<T> listener) {
		AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
		LocalAsyncServerRequestTask = asyncServerRequestTask;
		asyncServerRequestTask.execute(urlParameters, this, listener);
	}

	public void cancelAsyncExecute() {
		LocalAsyncServerRequestTask.cancel(true);
	}

	protected abstract T parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException;

	protected JSONArray getJSONArray(String jsonString) throws JSONException {
		return new JSONArray(new JSONTokener(jsonString));
	}

	protected JSONObject getJSONObject(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}

	/**
	 * A failed read of the code is retried once; an IOException from the second attempt propagates
	 * to the caller.
	 */
	protected int getResponseCode(HttpURLConnection conn) throws IOException {
		int responseCode;
		try {
			responseCode = conn.getResponseCode();
		} catch (IOException ioe) {
			// sometimes need to make a retry
			responseCode = conn.getResponseCode();
		}
		return responseCode;
	}

	/**
	 * Reads until read() returns -1, copying only positive counts so zero-length reads add
	 * nothing; the stream is closed in finally even when reading fails, and a failing close is
	 * ignored.
	 */
	protected Object getResponseMessage(HttpURLConnection conn) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int read = 0;
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

		InputStream inputStream = null;
		try {
			inputStream = conn.getInputStream();

			while (read != -1) {
				read = inputStream.read(buf, 0, BUFFER_SIZE);
				if (read > 0) {
					byteArrayStream.write(buf, 0, read);
				}
			}
			
			return byteArrayStream;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
	}

	protected HttpURLConnection sendRequestToServerGet(String canonicalizedUri) throws IOException, SignatureException {
	    URL url = new URL(getResourceUriTemplate());
	    // openConnection does not contact the server; the request goes out when the response code
	    // is first read, so the timeouts and method set here take effect.
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
	    connection.setReadTimeout(READ_TIMEOUT_MILLI);
	    connection.setRequestMethod(HTTP_REQUEST_METHOD_GET);
	    return connection;
	}
	
	protected HttpURLConnection sendRequestToServer(Map<String, String> urlParameters) throws IOException, SignatureException {

		String canonicalizedUri = getResourceUriTemplate();

		HttpURLConnection connection = sendRequestToServerGet(canonicalizedUri);

		int responseCode = getResponseCode(connection);
		if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
			// getDate gives the server's Date header in milliseconds, or 0 if absent; the request
			// is repeated only when that time moved the correction, and afterwards the comparison
			// is normally within tolerance, ending the recursion.
			long serverTimeMilli = connection.getDate();
			boolean newTimeCorrection = updateServerTimeCorrectionIfNeeded(serverTimeMilli);
			if (newTimeCorrection) {
				connection = sendRequestToServer(urlParameters);
			}
		}

		return connection;
	}

	// must allow time difference between local and server clock
	protected static final long MAX_SERVER_TIME_DIFF_MILLI = 15 * 60 * 1000;
	/**
	 * Half of 15 minutes: 900000 / 2 = 450000 ms, so 7.5 minutes of drift is allowed.
	 */
	protected static final long TIME_DIFF_TOLERANCE_MILLI = MAX_SERVER_TIME_DIFF_MILLI / 2;
	/**
	 * Shared by all instances and read or changed only through the synchronized static methods.
	 */
	private static long serverTimeCorrection = 0;
	protected static final int SEQUENCE_NUMBER_MAX = 1000;

	// returns true if the time correction has been updated
	protected static synchronized boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
		boolean updated = false;
		// Compute initial time difference between local and server clocks
		long correctedLocalTimeMilli = getCurrentCorrectedTimeMillis();

		long serverTimeDifference = serverTimeMilli - correctedLocalTimeMilli;
		if (Math.abs(serverTimeDifference) > TIME_DIFF_TOLERANCE_MILLI) {
			serverTimeCorrection += serverTimeDifference;
			updated = true;
		}

		return updated;
	}

	protected static final int HTTP_INVALID_RESPONSE = -1;

	protected static synchronized long getCurrentCorrectedTimeMillis() {
		return System.currentTimeMillis() + serverTimeCorrection;
	}

	// //////////////////////////////////////////////////////
	// AsyncServerRequestTask
	// //////////////////////////////////////////////////////

	private static class AsyncServerRequestTask<T> {

		/**
		 * Builds a new AsyncTask on every call, since an AsyncTask instance can be executed only
		 * once.
		 */
		public void execute(Map<String, String> urlParameters, IconServerRequest<T> serverRequest,
				IconServerRequestListenerGrabicon<T> listener) {

			ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters,
					serverRequest, listener);
			internalAsyncTask = new InternalServerRequestTask<T>();
			internalAsyncTask.execute(requestParam);
		}

		/**
		 * With true the worker thread may be interrupted; a cancelled AsyncTask does not call
		 * onPostExecute, so the listener hears nothing.
		 */
		public boolean cancel(boolean mayInterruptIfRunning) {
			return internalAsyncTask.cancel(mayInterruptIfRunning);
		}

		private InternalServerRequestTask<T> internalAsyncTask;

		private static class InternalServerRequestTask<T> extends
		AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T>> {
			@Override
			protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {

				// Only the first parameter is used. Listener and numb are copied into the response
				// for onPostExecute, and any exception from execute is stored instead of thrown so
				// it can reach the listener.
				ServerRequestTaskParam<T> taskParam = params[0];
				ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<T>();
				taskResponse.listener = taskParam.listener;
				taskResponse.numb = taskParam.serverRequest.numb;

				try {
					T response = taskParam.serverRequest.execute(taskParam.urlParameters);
					taskResponse.response = response;
				} catch (Exception e) {
					taskResponse.exception = e;
				}

				return taskResponse;
			}

			@Override
			protected void onPostExecute(ServerRequestTaskResponse<T> serverRequestTaskresponse) {
				IconServerRequestListenerGrabicon<T> listener = serverRequestTaskresponse.listener;
				if (listener != null) {
					if (serverRequestTaskresponse.exception != null) {
						listener.onServerRequestError(serverRequestTaskresponse.exception, serverRequestTaskresponse.numb);
					} else {
						listener.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response,serverRequestTaskresponse.numb);
					}
				}
			}
		}

		private static class ServerRequestTaskParam<T> {
			public Map<String, String> urlParameters;
			public IconServerRequest<T> serverRequest;
			public IconServerRequestListenerGrabicon<T> listener;

			public ServerRequestTaskParam(Map<String, String> urlParameters,
					IconServerRequest<T> serverRequest, IconServerRequestListenerGrabicon<T> listener) {
				this.urlParameters = urlParameters;
				this.serverRequest = serverRequest;
				this.listener = listener;
			}
		}

		private static class ServerRequestTaskResponse<T> {
			public T response;
			public Exception exception;
			public IconServerRequestListenerGrabicon<T> listener;
			public int numb;
		}
	}

	protected String getResourceUriTemplate() {
		return resourceUriTemplate;
	}
}
