/*
 * Runs one HTTP exchange for a resource URI and hands the body to a subclass's parseOutput to
 * build the result. execute calls sendRequestToServer, which fills the URI template and, by the
 * constructor flags, sends a register POST, a living POST or a GET, then execute reads the body
 * only on status 200. On a 401 the server's Date is compared with a process-wide clock correction,
 * and the request is repeated whenever that correction moves. asyncExecute runs execute on an
 * AsyncTask and reports to one of two listener kinds chosen by grabicon.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.beltavia.leap2.util.LocalDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ServerRequest<T> {

    protected static final String HTTP_REQUEST_METHOD_GET = "GET";

    protected static final String HTTP_REQUEST_METHOD_POST = "POST";

    /**
     * With the tolerance below, a clock gap counts only above 900000 - 450000 = 450000 ms, that is
     * 7.5 minutes.
     */
    protected static final long MAX_SERVER_TIME_DIFF_MILLI = 15 * 60 * 1000;

    protected static final long TIME_DIFF_TOLERANCE_MILLI = 450000;

    protected static final int HTTP_INVALID_RESPONSE = -1;

    protected static final int SEQUENCE_NUMBER_MAX = 1000;

    /**
     * Both timeouts are set on every connection opened here: 10 s to connect and 15 s for each
     * read.
     */
    protected static final int CONNECT_TIMEOUT_MILLI = 10*1000;

    protected static final int READ_TIMEOUT_MILLI = 15*1000;

    private static final String TAG = ServerRequest.class.getSimpleName();

    private static final int BUFFER_SIZE = 2048;

    /**
     * Offset added to the local clock and shared by every request in the process. It is read and
     * written only inside the two static synchronized methods, so the class lock guards it.
     */
    private static long serverTimeCorrection = 0;

    /**
     * Each request keeps the mode its constructor was given.
     */
    private boolean isLiving = false;

    /**
     * Passed to UriManager.getFullUrl together with isImageIcon, and it also decides which
     * listener kind the async path calls.
     */
    private boolean grabicon = false;

    private boolean isRegister = false;

    private boolean isImageIcon = false;

    /**
     * With isLiving set, a non-empty query selects the query/duration payload, and an empty one
     * falls back to the livingId payload.
     */
    private String livingQuery = "";

    private int livingDuration = 0;

    private int livingId = 0;

    protected Context context;

    private String resourceUriTemplate;

    private LocalDebug Debug = new LocalDebug(true,true,"SR");

    /**
     * Used when grabicon is false. Both methods run on the main thread after the background
     * request ends.
     */
    public interface ServerRequestListener<T> {

        void onServerRequestComplete(T output);

        void onServerRequestError(Exception exception);
    }

    public interface ServerRequestListenerGrabicon<T> {

        void onServerRequestCompleteGrabicon(T output);

        void onServerRequestError(Exception exception);
    }

    /**
     * Stores the mode without checks. livingQuery must be non-null whenever isLiving is true and
     * isRegister is false, because the living path calls equals on it.
     */
    public ServerRequest(Context context, String resourceUriTemplate, boolean isRegister, boolean grabicon, boolean isImageIcon, boolean isLiving, String livingQuery, int livingDuration, int livingId) {
        this.isRegister = isRegister;
        this.context = context;
        this.resourceUriTemplate = resourceUriTemplate;
        this.grabicon = grabicon;
        this.isImageIcon = isImageIcon;
        this.isLiving = isLiving;
        this.livingQuery = livingQuery;
        this.livingDuration = livingDuration;
        this.livingId = livingId;
    }

    /**
     * Blocking: the whole exchange runs on the calling thread, so on Android that must not be the
     * main thread. The status was already fetched inside sendRequestToServer, and the connection
     * keeps it, so this reads the same code.
     */
    public T execute(Map<String, String> urlParameters) throws IOException, JSONException, AuthorizationException, SignatureException {

        HttpURLConnection conn = null;
        Object responseMessage = null;

        conn = sendRequestToServer(urlParameters);

        int responseCode = getResponseCode(conn);

        // Only 200 is read. A 201 or 204 falls to the IOException branch, and a 401 that outlived
        // the clock retry becomes AuthorizationException.
        if (HttpURLConnection.HTTP_OK == responseCode) {

            responseMessage = getResponseMessage(conn);

        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            throw new AuthorizationException("HTTP server response code " + responseCode + "(" + "Unauthorized" + ")");
        } else {
            throw new IOException("Unexpected HTTP server response code (" + responseCode + ")");
        }
        // The body arrives as the ByteArrayOutputStream from getResponseMessage. Subclasses call
        // toString on it, which decodes with the platform default charset.
        return parseOutput(responseMessage, conn);
    }

    /**
     * Returns at once and starts a fresh task on each call. This listener is called only if
     * grabicon is false, and the overload below only if it is true.
     */
    public void asyncExecute(Map<String, String> urlParameters, ServerRequestListener<T> listener) {
        AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
        asyncServerRequestTask.execute(urlParameters, this, listener);
    }

    public void asyncExecute(Map<String, String> urlParameters, ServerRequestListenerGrabicon<T> listener) {
        AsyncServerRequestTask<T> asyncServerRequestTask = new AsyncServerRequestTask<T>();
        asyncServerRequestTask.execute(urlParameters, this, listener);
    }

    /**
     * A null return is delivered as a success, and a JSONException surfaces from execute or, on
     * the async path, through onServerRequestError.
     */
    protected abstract T parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException;

    /**
     * Retries once after an IOException, and a second failure propagates. The initial
     * HTTP_INVALID_RESPONSE is overwritten on every path that returns.
     */
    protected int getResponseCode(HttpURLConnection conn) throws IOException {

        int responseCode = HTTP_INVALID_RESPONSE;

        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            responseCode = conn.getResponseCode();
        }

        return responseCode;
    }

    /**
     * Opens but does not connect. The GET goes out when sendRequestToServer asks for the response
     * code, and all parameters stay in the URL.
     */
    protected HttpURLConnection sendRequestToServerGet(String canonicalizedUri) throws IOException, SignatureException {
        HttpURLConnection connection = null;

        URL url = new URL(UriManager.getFullUrl(canonicalizedUri,grabicon, isImageIcon));
        Debug.print("LEAP: GET FROM URL <GET>: " + url.toString());
        connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        connection.setReadTimeout(READ_TIMEOUT_MILLI);
        connection.setRequestMethod(HTTP_REQUEST_METHOD_GET);

        return connection;
    }

    /**
     * Sends form-encoded parameters in the body. For example, livingQuery "a b" with duration 30
     * gives query=a+b&duration=30, and an empty query with livingId 7 gives identifier=7.
     */
    protected HttpURLConnection sendRequestToServerPostWithLiving(String canonicalizedUri) throws IOException, SignatureException {
        HttpURLConnection connection = null;
        String tempPayload="";

        URL url = new URL(UriManager.getFullUrl(canonicalizedUri,grabicon, isImageIcon));

        if (isLiving && !livingQuery.equals(""))
            tempPayload="query="+URLEncoder.encode(livingQuery,"UTF-8")+"&duration="+URLEncoder.encode(String.valueOf(livingDuration),"UTF-8");
        else
            tempPayload="identifier="+URLEncoder.encode(String.valueOf(livingId),"UTF-8");

        Debug.print("LEAP: GET FROM URL <POST>: " + url.toString() + " (payload: " + tempPayload + ")");
        connection = (HttpURLConnection) url.openConnection();

        connection.setFixedLengthStreamingMode(0);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        connection.setReadTimeout(READ_TIMEOUT_MILLI);
        connection.setDoOutput(true);
        connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);

        if (!tempPayload.equals("")){
            // URL-encoded text is ASCII, so getBytes().length equals the characters the
            // PrintWriter writes. Every header and mode must be set before getOutputStream, which
            // connects.
            connection.setFixedLengthStreamingMode(tempPayload.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(tempPayload);
            out.close();
        }

        return connection;
    }

    /**
     * Moves the query string of the full URL into a form body: .../p?a=1&b=2 is posted to .../p
     * with body a=1&b=2, sent verbatim. The full URL must contain '?', otherwise substring(0, -1)
     * throws StringIndexOutOfBoundsException.
     */
    protected HttpURLConnection sendRequestToServerPostWithRegister(String canonicalizedUri) throws IOException, SignatureException {
        HttpURLConnection connection = null;
        String tempPayload;

        String fullUrl = UriManager.getFullUrl(canonicalizedUri,grabicon, isImageIcon);
        String urlOnly = fullUrl.substring(0, fullUrl.indexOf("?"));
        tempPayload=fullUrl.substring(fullUrl.indexOf("?")+1);

        URL url = new URL(urlOnly);

        if (tempPayload==null) tempPayload="";
        Debug.print("LEAP: GET FROM URL <POST>: " + url.toString() + " (payload: " + tempPayload + ")");
        connection = (HttpURLConnection) url.openConnection();

        connection.setFixedLengthStreamingMode(0);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        connection.setReadTimeout(READ_TIMEOUT_MILLI);
        connection.setDoOutput(true);
        connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);

        // A URL ending in '?' leaves an empty payload, so no body is written and the declared
        // length stays 0.
        if (!tempPayload.equals("")){
            connection.setFixedLengthStreamingMode(tempPayload.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(tempPayload);
            out.close();
        }

        return connection;
    }

    /**
     * POST variant that keeps every parameter in the URL and writes no body. The log still shows
     * livingQuery as the payload.
     */
    protected HttpURLConnection sendRequestToServerPost(String canonicalizedUri) throws IOException, SignatureException {
        HttpURLConnection connection = null;

        URL url = new URL(UriManager.getFullUrl(canonicalizedUri,grabicon, isImageIcon));

        Debug.print("LEAP: GET FROM URL <POST>: " + url.toString() + " (payload: " + livingQuery + ")");
        connection = (HttpURLConnection) url.openConnection();

        connection.setFixedLengthStreamingMode(0);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLI);
        connection.setReadTimeout(READ_TIMEOUT_MILLI);
        connection.setRequestMethod(HTTP_REQUEST_METHOD_POST);

        return connection;
    }

    /**
     * Builds the URI from the template on each attempt, then picks the mode: isRegister first,
     * isLiving second, GET otherwise.
     */
    protected HttpURLConnection sendRequestToServer(Map<String, String> urlParameters) throws IOException, SignatureException {
        String canonicalizedUri = UriManager.buildCanonicalizedUri(getResourceUriTemplate(), urlParameters);

        HttpURLConnection connection = null;

        if(isRegister)
            connection=sendRequestToServerPostWithRegister(canonicalizedUri);
        else if (isLiving)
            connection=sendRequestToServerPostWithLiving(canonicalizedUri);
        else
            connection=sendRequestToServerGet(canonicalizedUri);

        // This call performs the network exchange for every mode, and a failing first try is
        // retried once inside getResponseCode.
        int responseCode = getResponseCode(connection);

        if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {

            // getDate returns 0 when the reply has no Date header. The gap then is huge, and the
            // correction moves until the corrected clock reads about 0.
            long serverTimeMilli = connection.getDate();

            boolean newTimeCorrection = updateServerTimeCorrectionIfNeeded(serverTimeMilli);
            if (newTimeCorrection) {
                // Recursion goes on only while each 401 shifts the correction. A 401 whose Date
                // lies within 7.5 minutes of the corrected clock is returned as is.
                connection = sendRequestToServer(urlParameters);
            }
        }

        return connection;
    }

    /**
     * Example: a corrected clock of 12:00:00 and a server Date of 12:10:00 give a gap of 600000
     * ms, above 450000, so the correction grows by 600000 and true is returned. A 5-minute gap
     * returns false. Gaps are measured against the already-corrected clock, so corrections add up.
     */
    protected static synchronized boolean updateServerTimeCorrectionIfNeeded(long serverTimeMilli) {
        boolean updated = false;

        long correctedLocalTimeMilli = getCurrentCorrectedTimeMillis();
        long serverTimeDifference = serverTimeMilli - correctedLocalTimeMilli;
        if (Math.abs(serverTimeDifference) > (MAX_SERVER_TIME_DIFF_MILLI - TIME_DIFF_TOLERANCE_MILLI)) {
            serverTimeCorrection = serverTimeCorrection + serverTimeDifference;
            updated = true;
        }

        return updated;
    }

    protected static synchronized long getCurrentCorrectedTimeMillis() {
        return (System.currentTimeMillis() + serverTimeCorrection);
    }

    protected JSONArray getJSONArray(String jsonString) throws JSONException {
        return new JSONArray(new JSONTokener(jsonString));
    }

    protected JSONObject getJSONObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Reads the whole body into memory in 2048-byte chunks until read returns -1, skipping 0-byte
     * reads. A failure on close is swallowed, while a read failure propagates after the close.
     */
    protected Object getResponseMessage(HttpURLConnection conn) throws IOException {
        int index = 0;
        byte[] buf = new byte[BUFFER_SIZE];

        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        InputStream responseStream = null;

        try {
            responseStream = conn.getInputStream();

            while (index != -1) {
                index = responseStream.read(buf, 0, BUFFER_SIZE);
                if (index > 0) {
                    byteArrayStream.write(buf, 0, index);
                }
            }
        } finally {
            if (null != responseStream) {
                try {
                    responseStream.close();
                } catch (IOException e) {

                }
            }
        }

        return byteArrayStream;
    }

    /**
     * Wraps one AsyncTask per execute call. cancel acts on the task started last and needs execute
     * to have run first.
     */
    private static class AsyncServerRequestTask<T> {

        private InternalServerRequestTask<T> internalAsyncTask;

        public void execute(Map<String, String> urlParameters, ServerRequest<T> serverRequest, ServerRequestListener<T> listener) {
            ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
            internalAsyncTask = new InternalServerRequestTask<T>();
            internalAsyncTask.execute(requestParam);
        }

        public void execute(Map<String, String> urlParameters, ServerRequest<T> serverRequest, ServerRequestListenerGrabicon<T> listener) {
            ServerRequestTaskParam<T> requestParam = new ServerRequestTaskParam<T>(urlParameters, serverRequest, listener);
            internalAsyncTask = new InternalServerRequestTask<T>();
            internalAsyncTask.execute(requestParam);
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return internalAsyncTask.cancel(mayInterruptIfRunning);
        }

        private static class ServerRequestTaskParam<T> {
            public Map<String, String> urlParameters;
            public ServerRequest<T> serverRequest;
            public ServerRequestListener<T> listener;
            public ServerRequestListenerGrabicon<T> listenerGrabicon;

            public ServerRequestTaskParam(Map<String, String> urlParameters, ServerRequest<T> serverRequest, ServerRequestListener<T> listener) {
                this.urlParameters = urlParameters;
                this.serverRequest = serverRequest;
                this.listener = listener;
            }

            public ServerRequestTaskParam(Map<String, String> urlParameters, ServerRequest<T> serverRequest, ServerRequestListenerGrabicon<T> listener) {
                this.urlParameters = urlParameters;
                this.serverRequest = serverRequest;
                this.listenerGrabicon = listener;
            }
        }

        /**
         * Only one of response and exception is set. grabicon is copied from the request so that
         * dispatch makes the same listener choice as doInBackground.
         */
        private static class ServerRequestTaskResponse<T> {
            public ServerRequestListener<T> listener;
            public ServerRequestListenerGrabicon<T> listenerGrabicon;
            public T response;
            public Exception exception;
            public boolean grabicon;
        }

        private static class InternalServerRequestTask<T> extends AsyncTask<ServerRequestTaskParam<T>, Void, ServerRequestTaskResponse<T>> {

            @Override
            protected ServerRequestTaskResponse<T> doInBackground(ServerRequestTaskParam<T>... params) {
                ServerRequestTaskParam<T> taskParam = params[0];

                ServerRequestTaskResponse<T> taskResponse = new ServerRequestTaskResponse<>();

                // The listener kept depends on the request's grabicon. If the caller passed the
                // other listener type, the kept field is null and no callback is made.
                taskResponse.grabicon = taskParam.serverRequest.grabicon;
                if (taskResponse.grabicon) {
                    taskResponse.listenerGrabicon = taskParam.listenerGrabicon;
                } else {
                    taskResponse.listener = taskParam.listener;
                }

                // Every Exception from execute, checked or runtime, is stored instead of thrown,
                // so it reaches onServerRequestError. A null result still counts as a success.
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
                if (serverRequestTaskresponse.grabicon) {
                    ServerRequestListenerGrabicon<T> listenerGrabicon = serverRequestTaskresponse.listenerGrabicon;

                    if (null != listenerGrabicon) {
                        if (null != serverRequestTaskresponse.exception) {
                            listenerGrabicon.onServerRequestError(serverRequestTaskresponse.exception);
                        } else {
                            listenerGrabicon.onServerRequestCompleteGrabicon(serverRequestTaskresponse.response);
                        }
                    }
                } else {
                    ServerRequestListener<T> listener = serverRequestTaskresponse.listener;

                    if (null != listener) {
                        if (null != serverRequestTaskresponse.exception) {
                            listener.onServerRequestError(serverRequestTaskresponse.exception);
                        } else {
                            listener.onServerRequestComplete(serverRequestTaskresponse.response);
                        }
                    }
                }
            }
        }
    }

    protected String getResourceUriTemplate() {
        return resourceUriTemplate;
    }
}
