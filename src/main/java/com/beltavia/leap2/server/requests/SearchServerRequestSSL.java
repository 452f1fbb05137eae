/*
 * Search request through the HTTPS base class that parses the reply's status field first. With
 * "success" it builds SearchItem objects from the reply's array. With "error" it checks the error
 * text against two fixed messages that flag UserProfile, then returns null. Any other status
 * returns null.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServerRequestSSL extends ServerRequestSSL<List<SearchItem>> {
    private String RESPONSE = "response";
    private String ERRORS = "errors";
    private String STATUS = "status";
    private String SUCCESS = "success";
    private String REQUESTID = "request_id";
    JSONArray jsonArray;

    public SearchServerRequestSSL(Context context) {
        super(context, UriManager.getSearchUriTemplate(), false, false, false);
    }

    @Override
    protected List<SearchItem> parseOutput(Object responseMessage, HttpsURLConnection conn) throws JSONException {
        JSONObject jsonObject = getJSONObject(responseMessage.toString());
        String status = jsonObject.getString(STATUS);
        long requestId = 0;
        try {
            // A missing or non-numeric request_id is swallowed here and leaves 0.
            requestId = jsonObject.getLong(REQUESTID);
        } catch(Exception e) {}

        if (status.equals("error")) {
            // Both lookups throw JSONException if response or errors is absent, so the flag checks
            // below run only for a well-formed error reply.
            JSONObject response = jsonObject.getJSONObject(RESPONSE);
            String responsError = response.getString(ERRORS);
            // Matching is exact and case-sensitive, so a reworded server message sets neither
            // flag.
            if (responsError.equals("User Key is not valid"))
                UserProfile.getInstance(context).setErrors(true);
            if (responsError.equals("An unknown error has occurred.  Admin staff has been notified."))
                UserProfile.getInstance(context).setWebServiceError(true);
            return null;
        } else if (status.equals(SUCCESS)) {
            // The request id, real or 0, is passed together with the factory to JsonUtil for every
            // item it builds.
            JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
            return JsonUtil.optModelObjectList(jsonResponsArray,SearchItem.getFactory(),requestId);
        } else
            return null;
    }}
