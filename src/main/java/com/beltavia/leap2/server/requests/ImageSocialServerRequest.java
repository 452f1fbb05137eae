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

/**
 * Base for a GET request to a fixed resource URI whose response body is passed to parseOutput.
 * execute blocks the calling thread, while asyncExecute runs it on an AsyncTask and reports to a
 * listener on the UI thread.
 */
public abstract class ImageSocialServerRequest<T> {

    private static final String TAG = ImageSocialServerRequest.class.getSimpleName();
    protected static final String HTTP_REQUEST_METHOD_GET = "GET";
    /**
     * Only sets how many bytes each read asks for in getResponseMessage; the whole body is still
     * read.
     */
    private static final int BUFFER_SIZE = 2048;

    /** Time out value for opening a connection */
    protected static final int CONNECT_TIMEOUT_MILLI = 30000;

    /** Time out value for reading data via an input stream */
    protected static final int READ_TIMEOUT_MILLI = 60000;

    /** Max allowed time difference between server and local device */
    protected static final long MAX_SERVER_TIME_DIFF_MILLI = 15 * 60000;

    /** Time difference tolerance between server and local device */
    protected static final long TIME_DIFF_TOLERANCE_MILLI = 450000L;

    protected static final int HTTP_INVALID_RESPONSE = -1;
    protected static final int SEQUENCE_NUMBER_MAX = 1000;

    /** Holds a correction to be applied to our local time in order to obtain a correct */
    /** time based on the server date field received from server response header. */
    private static long serverTimeCorrection = 0;

    /** The application context */
    protected Context context;

    /** The template for generating the resource URI */
    private String resourceUriTemplate;

    private AsyncServerRequestTask LocalAsyncServerRequestTask;

    private int requestNumber;

    /**
     * Listener for the asynchronous server requests
     */
    public interface ImageSocialServerRequestListenerGrabImage<T> {
        /**
         * Called after the server request has completed and the server response message has been
         * parsed
         *
         * @param response
         *  The parsed response data
         */
        abstract void onServerRequestCompleteGrabicon(T response, int requestNumber);

        /**
         * If an error occurred while processing the server request, this method is called with
         * the error exception
         *
         * @param exception The exception causing the error
         */
        abstract void onServerRequestError(Exception exception, int requestNumber);
    }

    /**
     * Wraps one InternalServerRequestTask, and asyncExecute makes a new wrapper each call, so
     * cancel reaches only the task it started.
     */
    private static class AsyncServerRequestTask<T> {

        private static class ServerRequestTaskParam<T> {
            public Map<String, String> urlParameters;

            public ImageSocialServerRequest<T> serverRequest;
            public ImageSocialServerRequestListenerGrabImage<T> listener;
            public ServerRequestTaskParam(Map<String, String> urlParameters,
                                          ImageSocialServerRequest<T> serverRequest,
                                          ImageSocialServerRequestListenerGrabImage<T> listener) {

                this.urlParameters = urlParameters;
                this.serverRequest = serverRequest;
                this.listener = listener;
            }
        }

        /**
         * Carries either the parsed response or the exception from the background thread to
         * onPostExecute.
         */
        private static class ServerRequestTaskResponse<T> {
            public ImageSocialServerRequestListenerGrabImage<T> listener;
            public int requestNumber;
            public T response;
            public Exception exception;
        }

        /**
         * Inner AsyncTask to execute the server request
         */
        private static class InternalServerRequestTask<T> extends AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T>> {

            /**
             * Runs off the UI thread and uses only params[0]. Exceptions from execute, including
             * parse failures, are stored rather than thrown, so they reach the listener through
             * onServerRequestError.
             */
            @Override
            protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {
                /* Should only be one parameter at a time */
                ServerRequestTaskParam<T> taskParam = params[0];
                ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<T>();

                taskResponse.listener = taskParam.listener;
                taskResponse.requestNumber = taskParam.serverRequest.requestNumber;
                try {
                    T response = taskParam.serverRequest.execute(taskParam.urlParameters);
                    taskResponse.response = response;

                } catch (Exception e) {
                    taskResponse.exception = e;
                }
                return taskResponse;
            }

            /**
             * Runs on the UI thread and is skipped if the task was cancelled. A null listener
             * drops the result. A null response with no exception still goes to the completion
             * callback.
             */
            @Override
            protected void onPostExecute(ServerRequestTaskResponse<T> serverRequestTaskresponse) {
                ImageSocialServerRequestListenerGrabImage<T> listener = serverRequestTaskresponse.listener;
                if (listener != null) {
                    if (serverRequestTaskresponse.exception != null) {
                        listener.onServerRequestError(serverRequestTaskresponse.exception, serverRequestTaskresponse.requestNumber);
                    } else {
                        listener.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response, serverRequestTaskresponse.requestNumber);
                    }
                }
            }
        }

        private InternalServerRequestTask<T> internalAsyncTask=null;

        public void execute(Map<String, String> urlParameters, ImageSocialServerRequest<T> serverRequest, ImageSocialServerRequestListenerGrabImage<T> listener) {


            ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
            // An AsyncTask instance can be executed only once, so each call needs a new one.
            internalAsyncTask = new InternalServerRequestTask<T>();
            internalAsyncTask.execute(requestParam);
        }

        /**
         * Returns false if the task has already finished or been cancelled. Once cancelled, the
         * listener gets no callback.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {


            return this.internalAsyncTask.cancel(mayInterruptIfRunning);
        }
    }
    /**
     * @param context
     *  the application context
     * @param resourceUriTemplate
     *  the URI template
     */
    public ImageSocialServerRequest(Context context, String resourceUriTemplate, int requestNum) {

        this.context = context;
        this.resourceUriTemplate = resourceUriTemplate;
        requestNumber = requestNum;
    }


    /**
     * Sends a request to the server and obtain the server response.
     *
     * @return
     *   The parsed server response.
     */
    public T execute(Map<String, String> urlParameters) throws
            IOException, JSONException, AuthorizationException, SignatureException {

        // Blocks on network I/O, so it must not run on the UI thread. Only a 200 reaches
        // parseOutput. A 401 becomes AuthorizationException, and any other code becomes an
        // IOException carrying that code.
        HttpURLConnection conn;
        Object responseMessage;
        T output;
        int responseCode;

        conn = sendRequestToServer(urlParameters);
        responseCode = getResponseCode(conn);
        // A 401 here means sendRequestToServer either made no retry or its retry also got a 401.
        if (HttpURLConnection.HTTP_OK == responseCode){

            /* Valid response */
            responseMessage = getResponseMessage(conn);

        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            /* Unauthorized: throw an AuthorizationException */
            throw new AuthorizationException("HTTP server response code " + responseCode + "(Unauthorized)");
        } else {

            /* All other errors: throw an IOException */
            throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
        }

        output = parseOutput(responseMessage, conn);

        return output;
    }
    /**
     * Executes the server request asynchronously.
     *
     * @param listener
     *  The callback listener
     */
    public void asyncExecute(Map<String, String> urlParameters, ImageSocialServerRequestListenerGrabImage<T> listener) {

    	// Each request keeps its own task, so cancelAsyncExecute cancels the task this request
    	// started last.
    	LocalAsyncServerRequestTask = new AsyncServerRequestTask<T>();
        LocalAsyncServerRequestTask.execute(urlParameters, this, listener);


    }

    public void cancelAsyncExecute()
    {
    	LocalAsyncServerRequestTask.cancel(true);
    }

    /**
     * Attempts to obtain the communication response code from the server. If an exception is
     * triggered, a second attempt is made.
     *
     * @param conn
     *  the Http connection
     *
     * @return the response code
     * @throws IOException
     */
    protected int getResponseCode(HttpURLConnection conn) throws IOException {
        int responseCode;

        // The first getResponseCode call sends the request. On IOException it is tried once more,
        // and a second failure propagates.
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException ioe) {

            /* Try a second time */
            responseCode = conn.getResponseCode();
        }

        return responseCode;
    }

    /**
     * Sends a request to the server, preparing a GET,
     * and provides the Http connection.
     *
     * @param canonicalizedUri
     *   the request URL without any query parameters
     *
     * @return
     *   The Http connection
     * @throws IOException
     * @throws SignatureException
     */
    protected HttpURLConnection sendRequestToServerGet(String canonicalizedUri)
            throws IOException, SignatureException {

        URL url;
        HttpURLConnection connection;

        // The request URL is the resource template unchanged, with no query string added.
        url = new URL(getResourceUriTemplate());

        connection = (HttpURLConnection) url.openConnection();
        // Connecting may take up to 30 s and each read up to 60 s. Exceeding either throws
        // SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        connection.setReadTimeout(READ_TIMEOUT_MILLI);
        connection.setRequestMethod(HTTP_REQUEST_METHOD_GET);

        return connection;
    }

    /**
     * Prepares a request to be sent to the server and
     * provides the Http connection.
     * No query parameters, we expect a GET request.
     * Note: the handling of a 401 (Unauthorized) response code
     * is implemented in this method.
     *
     * @return
     *  the Http connection
     * @throws IOException
     * @throws SignatureException
     */
    protected HttpURLConnection sendRequestToServer(Map<String, String> urlParameters)
            throws IOException, SignatureException {

        String canonicalizedUri;
        HttpURLConnection connection;
        long serverTimeMilli;
        boolean newTimeCorrection;
        int responseCode;

        canonicalizedUri = getResourceUriTemplate();
        connection = sendRequestToServerGet(canonicalizedUri);
        // This sends the request. When execute asks the same connection for the code again, it
        // gets the cached value without a second send.
        responseCode = getResponseCode(connection);

        if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            /* Unauthorized: the time window tolerance may be exceeded.
             * We need to extract the server time and retry with a corrected time.
             * Server time = date field from http response in GMT*/
            serverTimeMilli = connection.getDate();

            // Retries only when the correction actually changed. After a retry the corrected clock
            // is within tolerance of the server date, so a repeated 401 ends the recursion and
            // goes back to execute.
            newTimeCorrection = updateServerTimeCorrectionIfNeeded(serverTimeMilli);
            if (newTimeCorrection) {

                /* Retry with the corrected local time */
                connection = sendRequestToServer(urlParameters);
            }
        }

        return connection;
    }

    /**
     * Checks if the actual time difference with the server is greater than the tolerance threshold
     * If yes, the server time correction is updated in order to match the server time with a fixed
     * tolerance
     *
     * @param serverTimeMilli
     *   The server time
     *
     * @return
     *   Returns true if the correction has been modified, false otherwise
     */
    protected synchronized static boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
        boolean updated = false;
        long correctedLocalTimeMilli;
        long serverTimeDifference;

        // Both methods lock on the class and the lock is re-entrant, so this read and the update
        // below act as one step across threads.
        correctedLocalTimeMilli = getCurrentCorrectedTimeMillis();
        serverTimeDifference = serverTimeMilli - correctedLocalTimeMilli;
        // Tolerance 450000 ms is 7.5 min. If the server is 600000 ms ahead, the correction grows
        // by 600000 and the corrected clock then matches the server. A 300000 ms gap is left
        // alone.
        if (Math.abs(serverTimeDifference) > TIME_DIFF_TOLERANCE_MILLI) {
            /* We exceed tolerance: update correction */
            serverTimeCorrection += serverTimeDifference;
            updated = true;
        }

        return updated;
    }

    /**
     * Retrieves current time corrected, in order to match the server time
     *
     * @return
     *   The correct time
     */
    protected synchronized static long getCurrentCorrectedTimeMillis() {
        long currentCorrectedTimeMilli;

        // The correction is shared by every request in the process and starts at 0, which means
        // plain device time until a 401 changes it.
        currentCorrectedTimeMilli = System.currentTimeMillis() + serverTimeCorrection;

        return currentCorrectedTimeMilli;
    }

    /**
     * Generates a JsonArray from a json string.
     *
     * @param jsonString
     *  the string to be parsed
     *
     * @return the generated JsonArray,
     * @throws JSONException
     */
    protected JSONArray getJSONArray(String jsonString) throws JSONException {
        return new JSONArray(new JSONTokener(jsonString));
    }

    /**
     * Generates a JsonObject from a json string.
     *
     * @param jsonString
     *  the string to be parsed
     *
     * @return the generated JsonObect,
     * @throws JSONException
     */
    protected JSONObject getJSONObject(String jsonString) throws JSONException {

        return new JSONObject(jsonString);
    }

    /**
     * Obtains the server response message from a Http connection.
     *
     * @param conn
     *  The Http connection
     *
     * @return
     *  The response message
     * @throws IOException
     */
    protected Object getResponseMessage(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        Object responseMessage;
        // The whole body is buffered in memory with no size limit. The stream itself is returned,
        // and subclasses call toString on it, which decodes the bytes with the platform default
        // charset.
        byte[] buf = new byte[BUFFER_SIZE];
        int read = 0;
        ByteArrayOutputStream byteArrayStream;
        byteArrayStream = new ByteArrayOutputStream();
        try {
            in = conn.getInputStream();
            // read returns -1 at end of stream. Zero-byte reads write nothing.
            while (read != -1) {
                read = in.read(buf, 0, BUFFER_SIZE);
                if (read > 0) {
                    byteArrayStream.write(buf, 0, read);
                }
            }
            responseMessage = byteArrayStream;
        } finally {
            // Close failures are ignored because the body has already been fully copied.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }


        return responseMessage;
    }

    /**
     * Returns the template for generating the resource URI
     *
     * @return the URI
     */
    protected String getResourceUriTemplate() {
        return resourceUriTemplate;
    }

    /**
     * Retrieves the actual content from a server response message.
     *
     * @param responseMessage
     *   The server response message returned from the input stream
     * @param conn
     *   The Http connection
     * @return
     *   The actual content
     * @throws JSONException
     */
    protected abstract T parseOutput(Object responseMessage, HttpURLConnection conn)
            throws JSONException;
}
