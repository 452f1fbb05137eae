/*
 * Fetches images from the social local image URI and turns the JSON reply into a list of
 * ImageItem, or into a null result plus flags on UserProfile when the server reports an error.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;
import com.beltavia.leap2.util.LocalDebug;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageServerRequest extends ServerRequest<List<ImageItem>> {
    JSONArray jsonArray;
    LocalDebug Debug=new LocalDebug(false,false,"ISR");
    private String RESPONSE="response";
    private String ERRORS="errors";
    private String STATUS="status";
    private String SUCCESS="success";
    private String REQUESTID="request_id";

    public ImageServerRequest(Context context) {
        super(context,UriManager.getSocialLocalImageUriTemplate(),false,false,false,false,"",0,0);
    }


    @Override
    protected List<ImageItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException
    {
        JSONObject jsonObject=getJSONObject(responseMessage.toString());
        Debug.print("JSON RESPONSE: "+responseMessage.toString());
            String status=jsonObject.getString(STATUS);
        // Stays 0 when "request_id" is absent or cannot be read as a long; it is then handed to
        // every ImageItem built below.
        long requestId=0;
        try{
             requestId=jsonObject.getLong(REQUESTID);
        }
        catch (Exception e){
            // request id is optional
        }
        // Error replies always end in null; only the two exact messages below set a flag, and any
        // other error text sets none.
        if (status.equals("error")) {
            JSONObject response=jsonObject.getJSONObject(RESPONSE);
            String responsError=response.getString(ERRORS);
            if(responsError.equals("User Key is not valid")) {
                UserProfile.getInstance(context).setErrors(true);
            }
            if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
                UserProfile.getInstance(context).setWebServiceError(true);

            }

        }
        else if (status.equals(SUCCESS)){
            // The success branch is the only one that returns a list.
            JSONArray jsonResponsArray= JsonUtil.getJsonObjects(jsonObject);
            return JsonUtil.optModelObjectList(jsonResponsArray,ImageItem.getFactory(), requestId);
        }
        // Reached for "error" and for any status other than "success".
        return null;

    }



}
