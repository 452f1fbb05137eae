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

/* This class aims to do server request and to holds entities sent to server,
   received from the server. */
public abstract class ImageImageServerRequest<T> {
    /**
     * Callbacks are delivered on the main thread through onPostExecute. numb is the value this
     * request's constructor stored and is handed back unchanged with either the result or the error.
     */
    public interface ImageImageServerRequestListenerGrabImage<T> {
        public void onServerRequestCompleteGrabicon(T result, int numb);
        public void onServerRequestError(Exception exception, int numb);
    }
    private int numb;

    private static final String TAG = ImageImageServerRequest.class.getSimpleName();

    /* protected member variables */
    protected static final int SEQUENCE_NUMBER_MAX = 1000;
    // The tolerance (measured in milliseconds) between the local time and the server's time
    protected static final long TIME_DIFF_TOLERANCE_MILLI = 450000L;
    // The maximum allowed time (measured in milliseconds) between the local time and the server's time
    protected static final long MAX_SERVER_TIME_DIFF_MILLI = 900000L; // 900000 ; 15 minutes
    protected static final int CONNECT_TIMEOUT_MILLI = 30000; // 30 seconds
    protected static final int READ_TIMEOUT_MILLI = 60000; // 60 seconds
    protected static final String HTTP_REQUEST_METHOD_GET = "GET";
    protected static final int HTTP_INVALID_RESPONSE = -1;

    /* private member variables */
    // Size of the buffer (for reading network response data)
    private static final int BUFFER_SIZE = 2048;

    /* private member variables */
    private String resourceUriTemplate;

    /* private member variables */
    private static long serverTimeCorrection = 0L;
    private AsyncServerRequestTask LocalAsyncServerRequestTask;

    /* protected data members */
    protected Context context;

    // constructor
    public ImageImageServerRequest(
            Context context, String resourceUriTemplate,int numb) {
        this.context = context;
        this.resourceUriTemplate = resourceUriTemplate;
        this.numb=numb;
    }

    // Execute a server request synchronously
    public T execute(Map<String, String> urlParameters) throws IOException, JSONException, AuthorizationException, SignatureException {
        // Reading the response code is what actually sends the request. A 401 whose server date is
        // off by more than the tolerance is sent again once the local time correction has been
        // adjusted.
        HttpURLConnection conn = sendRequestToServer(urlParameters);
        // HttpURLConnection keeps the response code after the first read, so this returns the code
        // already fetched and does not send the request again.
        int responseCode = getResponseCode(conn);
        if (HttpURLConnection.HTTP_OK != responseCode) {
            // A 401 that reaches this point is reported as an authorization failure and is not
            // retried, because the time correction did not change or did not help.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                throw new AuthorizationException("HTTP server response code " + responseCode + "(Unauthorized)");
            } else {
                throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
            }
        }

        Object responseMessage = getResponseMessage(conn);
        return parseOutput(responseMessage, conn);
    }

    /* Execute a server request asynchronously */
    public void asyncExecute(
            Map<String, String> urlParameters,
            ImageImageServerRequestListenerGrabImage<T> listener) {

        // Each request keeps its own task, so cancelAsyncExecute reaches the task this request
        // started last.
        LocalAsyncServerRequestTask = new AsyncServerRequestTask<T>();
        LocalAsyncServerRequestTask.execute(urlParameters, this, listener);
    }

    /* cancel an asynchronous server request */
    public void cancelAsyncExecute() {
        // asyncExecute must have run first, because the field starts out null. Once a task is
        // cancelled, AsyncTask skips onPostExecute, so the listener gets neither callback.
        LocalAsyncServerRequestTask.cancel(true);
    }

    /**
     * After an IOException the code is read once more. If that read also fails, the IOException
     * goes to the caller.
     */
    protected int getResponseCode(HttpURLConnection conn) throws IOException {
        /* Getting response code can throw IOException. Sometimes it can succeed on retry */
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException ex) {
            responseCode = conn.getResponseCode();
        }
        return responseCode;
    }

    /**
     * This only configures the connection. Nothing is sent until the response code or the input
     * stream is read.
     */
    protected HttpURLConnection sendRequestToServerGet(String canonicalizedUri) throws IOException, SignatureException {
        URL url = new URL(this.getResourceUriTemplate());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLI);
        urlConnection.setRequestMethod(HTTP_REQUEST_METHOD_GET);
        return urlConnection;
    }

    protected HttpURLConnection sendRequestToServer(Map<String, String> urlParameters) throws IOException, SignatureException {

        String canonicalizedUri = this.getResourceUriTemplate();

        HttpURLConnection conn = sendRequestToServerGet(canonicalizedUri);

        int responseCode = getResponseCode(conn);
        if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            // The local time is out of sync with the server time, try to correct it.
            boolean updated = false;
            // getDate returns 0 when the response carries no Date header.
            long serverTimeMilli = conn.getDate();
            updated = updateServerTimeCorrectionIfNeeded(serverTimeMilli);
            // The request is resent only when the correction changed. This ends the recursion: a
            // later 401 with the same server date falls within tolerance and returns that
            // connection.
            if (updated) {
                // We need to send the request again
                conn = sendRequestToServer(urlParameters);
            }
        }
        return conn;
    }

    // this is not a perfect solution
    protected static synchronized boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
        boolean updated = false;
        long correctedLocalTimeMilli = ImageImageServerRequest.getCurrentCorrectedTimeMillis();
        long serverTimeDifference = serverTimeMilli - correctedLocalTimeMilli;
        if (Math.abs(serverTimeDifference) > TIME_DIFF_TOLERANCE_MILLI) {
            serverTimeCorrection += serverTimeDifference;
            updated = true;
        }
        return updated;
    }

    /**
     * The correction is static and shared by every instance of this class.
     */
    protected static synchronized long getCurrentCorrectedTimeMillis() {
        return System.currentTimeMillis() + serverTimeCorrection;
    }

    protected JSONArray getJSONArray(String jsonString) throws JSONException {
        return new JSONArray(new JSONTokener(jsonString));
    }

    protected JSONObject getJSONObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Reads until read returns -1; a read of 0 bytes just loops again. For example, a 5000 byte
     * body can arrive as 2048 + 2048 + 904. The returned ByteArrayOutputStream yields the body
     * text through toString.
     */
    protected Object getResponseMessage(HttpURLConnection conn) throws IOException {
        byte buf[] = new byte[BUFFER_SIZE];
        int len = 0;
        InputStream is = null;
        ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

        try {
            is = conn.getInputStream();
            while (len != -1) {
                // A value of -1 indicates that the end of the stream has been read.
                len = is.read(buf, 0, BUFFER_SIZE);
                if (len > 0) {
                    responseBuffer.write(buf, 0, len);
                }
            }
            return responseBuffer;

        } finally {
            // The stream is closed even when reading throws. A failure to close is dropped so it
            // cannot replace the result or the original exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioex) {
                    // ignore
                }
            }
        }
    }

    /* protected methods */
    protected abstract T parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException;

    protected String getResourceUriTemplate() {
        return resourceUriTemplate;
    }

    /* private inner classes */
    private static class AsyncServerRequestTask<T> {
        /**
         * Kept so that cancel can reach the AsyncTask that is running.
         */
        private InternalServerRequestTask<T> internalAsyncTask;

        public void execute(Map<String, String> urlParameters,
                            ImageImageServerRequest<T> serverRequest,
                            ImageImageServerRequestListenerGrabImage<T> listener) {

            // The parameter to this internal async task contains these members:
            // url parameters, server request and listener
            ServerRequestTaskParam<T> requestParam =
                    new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);

            // The first parameter is the actual parameter being passed in the execute function, but
            // need to pass it as an array so it is passed to the doInBackground function
            internalAsyncTask = new InternalServerRequestTask<T>();
            // An AsyncTask instance can be executed only once, so every call builds a new one.
            // doInBackground runs on a worker thread.
            internalAsyncTask.execute(requestParam);
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return internalAsyncTask.cancel(mayInterruptIfRunning);
        }

        private static class ServerRequestTaskParam<T> {
            public Map<String, String> urlParameters;
            public ImageImageServerRequest<T> serverRequest;
            public ImageImageServerRequestListenerGrabImage<T> listener;

            public ServerRequestTaskParam(Map<String, String> urlParameters,
                                          ImageImageServerRequest<T> serverRequest,
                                          ImageImageServerRequestListenerGrabImage<T> listener) {
                this.urlParameters = urlParameters;
                this.serverRequest = serverRequest;
                this.listener = listener;
            }
        }

        private static class ServerRequestTaskResponse<T> {
            public ImageImageServerRequestListenerGrabImage<T> listener;
            public int numb;
            public T response;
            public Exception exception;

            public ServerRequestTaskResponse() {
            }
        }

        private static class InternalServerRequestTask<T>
                extends AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T>> {

            @Override
            // The return value will be passed as the argument to onPostExecute()
            protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {
                // Only the first parameter is used; execute always passes exactly one.
                ServerRequestTaskParam<T> taskParam = params[0];
                ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<T>();
                taskResponse.listener = taskParam.listener;
                taskResponse.numb = taskParam.serverRequest.numb;

                // Every exception, including runtime ones, is caught and later reported through
                // onServerRequestError instead of ending the worker thread.
                try {
                    T response = taskParam.serverRequest.execute(taskParam.urlParameters);
                    taskResponse.response = response;
                } catch (Exception ex) {
                    taskResponse.exception = ex;
                }

                return taskResponse;
            }

            @Override
            protected void onPostExecute(ServerRequestTaskResponse<T> serverRequestTaskresponse) {
                ImageImageServerRequestListenerGrabImage<T> listener = serverRequestTaskresponse.listener;
                // With a null listener the result or error is dropped.
                if (listener != null) {
                    if (serverRequestTaskresponse.exception != null) {
                        listener.onServerRequestError(serverRequestTaskresponse.exception, serverRequestTaskresponse.numb);
                    } else {
                        listener.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response, serverRequestTaskresponse.numb);
                    }
                }
            }
        }
    }
}
