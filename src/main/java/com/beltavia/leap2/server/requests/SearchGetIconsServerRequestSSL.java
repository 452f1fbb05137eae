/*
 * Sends a search request through the HTTPS base request and turns the JSON reply into a list of
 * SearchItem objects. parseOutput returns that list only when status is "success". An "error"
 * reply may set a flag on the shared UserProfile and yields null, and any other status also yields
 * null.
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

public class SearchGetIconsServerRequestSSL extends ServerRequestSSL<List<SearchItem>> {
    private String RESPONSE = "response";
    private String ERRORS = "errors";
    private String STATUS = "status";
    private String SUCCESS = "success";
    private String REQUESTID = "request_id";
    JSONArray jsonArray;

    public SearchGetIconsServerRequestSSL(Context context) {
        super(context, UriManager.getSearchUriTemplate(), false, false, false);
    }

    @Override
    protected List<SearchItem> parseOutput(Object responseMessage, HttpsURLConnection conn) throws JSONException {
        JSONObject jsonObject = getJSONObject(responseMessage.toString());
        // A reply with no status field makes getString throw JSONException, which reaches the
        // caller before any branch runs.
        String status = jsonObject.getString(STATUS);
        long requestId = 0;
        try {
            // request_id is optional: if it is missing or not numeric the empty catch keeps 0, and
            // 0 is what optModelObjectList then receives.
            requestId = jsonObject.getLong(REQUESTID);
        } catch(Exception e) {}

        if (status.equals("error")) {
            JSONObject response = jsonObject.getJSONObject(RESPONSE);
            String responsError = response.getString(ERRORS);
            // Only these two exact messages set a flag. Any other error text leaves UserProfile
            // unchanged, and a missing errors field throws first.
            if (responsError.equals("User Key is not valid"))
                UserProfile.getInstance(context).setErrors(true);
            if (responsError.equals("An unknown error has occurred.  Admin staff has been notified."))
                UserProfile.getInstance(context).setWebServiceError(true);
            return null;
        } else if (status.equals(SUCCESS)) {
            JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
            return JsonUtil.optModelObjectList(jsonResponsArray,SearchItem.getFactory(),requestId);
        } else
            return null;
    }}
