/*
 * Search request over plain HTTP: the base class sends a GET built from the search URI template,
 * and parseOutput maps the JSON reply to SearchItem objects. A list comes back only for status
 * "success". "error" and every other status give null, so a null result alone does not show which
 * case occurred.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServerRequest extends ServerRequest<List<SearchItem>> {
    private String RESPONSE = "response";
    private String ERRORS = "errors";
    private String STATUS = "status";
    private String SUCCESS = "success";
    private String REQUESTID = "request_id";
    JSONArray jsonArray;

    public SearchServerRequest(Context context) {
        // With isRegister and isLiving false, sendRequestToServer takes the GET path. These values
        // are this request's own mode.
        super(context, UriManager.getSearchUriTemplate(), false, false, false, false, "", 0, 0);  // urlTemplate,isRegister,isGrabicon,isImageIcon,isLiving,livingQuery,livingDuration,livingId
    }

    @Override
    protected List<SearchItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
        JSONObject jsonObject = getJSONObject(responseMessage.toString());
        String status = jsonObject.getString(STATUS);
        long requestId = 0;
        try {
            requestId = jsonObject.getLong(REQUESTID);
        } catch(Exception e) {}

        // status is compared literally. An error reply must carry a response object with an errors
        // string, or JSONException propagates before any flag is set.
        if (status.equals("error")) {
            JSONObject response = jsonObject.getJSONObject(RESPONSE);
            String responsError = response.getString(ERRORS);
            if (responsError.equals("User Key is not valid"))
                UserProfile.getInstance(context).setErrors(true);
            if (responsError.equals("An unknown error has occurred.  Admin staff has been notified."))
                UserProfile.getInstance(context).setWebServiceError(true);
            return null;
        } else if (status.equals(SUCCESS)) {
            // On success JsonUtil takes the array from the whole reply object and maps it with
            // SearchItem's factory, passing along request_id or its fallback of 0.
            JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
            return JsonUtil.optModelObjectList(jsonResponsArray,SearchItem.getFactory(),requestId);
        } else
            return null;
    }}
