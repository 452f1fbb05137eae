package com.beltavia.leap2.server.requests;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 
 * Builds the URIs used to fetch resources from a server.
 * 
 * Templates contain placeholders (such as {users} or {query}) which are
 * replaced at run-time by {@link #buildCanonicalizedUri(String, Map)}.
 *
 */
public class UriManager {

	/**
	 * Charset name passed to URLEncoder. Java accepts "UTF8" as a name for UTF-8; a name it did
	 * not recognise would surface as UnsupportedEncodingException from buildCanonicalizedUri.
	 */
	private static final String ENCODING = "UTF8";
	/**
	 * Each base URL ends with "/", so a URI joined to it by getFullUrl must not start with one.
	 */
	public static final String BASE_LEAP2_URI = "http://api.example/";
	
	//Base URI for the GRABICON service.  
	public static final String BASE_GRABICON_URI = "http://grabicon.com/";
	public static final String BASE_GRABICON_IMAGE_URI = "http://api.example/images/icons/";
	//Template for the GRABICON icon path.
	public static final String GRABICON_URI = "{url}.64.png";
	private static final String ICON_QUALITY = "64";
	public static final String ICON_URL = "{url}";
	public static final String GrabiconSize ="{size}";


	// URL and parameters for the search controller. Parameters are replaced dynamically at run-time.
	public static final String SEARCH = "search";
	public static final String RELATED = "related";
	public static final String AUTOCOMPLETE = "autocomplete";
	public static final String AUTOCOMPLETEARRAY = "autocomplete";
	public static final String HASHTAGSUGGEST = "hashtags";
	public static final String SEARCH_ICON = "{icon}";
	public static final String ZIPCODE = "{zipcode}";
	public static final String ZIPCODE_URI = "{users}/{userkey}/locations/{zipcode}";
	public static final String QUERY = "{query}";
	public static final String QUANTITY = "{quantity}";
	public static final String LATITUDE = "{latitude}";
	public static final String LONGITUDE = "{longitude}";
	/**
	 * This is the same as SEARCH_URI except for the fixed direct=true parameter.
	 */
	private static final String SOCIAL_URI = "{users}/{userkey}/{icon}?query={query}&direct=true&results={quantity}&latitude={latitude}&longitude={longitude}";
	private static final String TTJ_URI = "{users}/{userkey}/trends?latitude={latitude}&longitude={longitude}";
	private static final String SEARCH_URI = "{users}/{userkey}/{icon}?query={query}&results={quantity}&latitude={latitude}&longitude={longitude}";
	/**
	 * Map keys are replaced as literal text, so the placeholders here must match the constants
	 * exactly, braces included.
	 */
	private static final String AUTOCOMPLETE_URI = "{users}/{userkey}/autocomplete/?query={query}&results={quantity}&latitude={latitude}&longitude={longitude}"; //this one has a slash!
	private static final String AUTOCOMPLETEARRAY_URI = "{users}/{userkey}/autocomplete/?query={query}&results={quantity}&latitude={latitude}&longitude={longitude}"; //ARRAY this one has a slash!
	private static final String RELATED_URI = "{users}/{userkey}/related/?query={query}&results={quantity}&latitude={latitude}&longitude={longitude}";  //this one has a slash!
	private static final String HASHTAGSUGGEST_URI = "{users}/{userkey}/hashtags/?query={query}&results={quantity}&latitude={latitude}&longitude={longitude}";  //this one has a slash!
	
	private static final String FEEDBACK_URI = "{users}/{userkey}/feedback?request_id={request_id}&position={position}&interaction={interaction}";
	public static final String FEEDBACK_REQUEST_ID = "{request_id}";
	public static final String FEEDBACK_POSITION = "{position}";
	public static final String FEEDBACK_INTERACTION = "{interaction}";
	
	// Parameters shared by all requests
	public static final String SAFE_BUTTON = "{safebutton}";
	public static final String USERS_PATH = "users";
	public static final String DEVICE_ID = "{deviceid}";
	public static final String API_KEY2 = "YOUR_API_KEY";
	public static final String API_KEY = "{apikey}";
	public static final String USER =  "{users}";
	public static final String USER_KEY =  "{userkey}";
	public static final String MODEL = "{model}";
	public static final String AFFINITY_KEY = "{affinity_key}";
	public static final String REFERRAL_DATA = "{referral_data}";
	public static final String SOURCE = "{source}";

	// call to register a new user.
	public static final String REGISTER_NEW_USER_URI = "api/{apikey}/{users}?safesearch={safebutton}&device=android&code={deviceid}&affinity_key={affinity_key}&model={model}&referral_data={referral_data}";
	

//********************************* LEAPS URIS
	private static final String LEAPSLIVING_LIST_GET_URI = "{users}/{userkey}/living"; // This is the base URI for obaining the LEAPs list.
	public static final String LEAPSLISTGET = "living"; //A search controller to get LEAPs information.
    private static final String LEAPSLIVING_RESULTS_GET_URI = "{users}/{userkey}/living/{llidstring]"; //results URI for obtaining LEAP results.
	public static final String LEAPSRESULTSGET = "living"; //A search controller to get LEAPs information.
	public static final String LIVINGSEARCHPOST = "living"; //A search controller to get LEAPs information.
	  private static final String LEAPSLIVING_CMDS_POST_URI = "{users}/{userkey}/living"; //base URI for LEAP living search commands.
	/**
	 * This placeholder closes with "]" rather than "}", and the map key must match it character
	 * for character. A key of "{llidstring}" would leave it unreplaced.
	 */
	public static final String LLIDSTRING= "{llidstring]";  //The LLID oin the URI denoting an existing LEAP living search.

	private static final String LEAPSLIVING_CMDS_DELETE_ADDL = "/{llidstring]/delete/";  //Supplemental data to add to the result
	private static final String LEAPSLIVING_CMDS_RESET_ADDL = "/{llidstring]/reset/";  //Supplemental data to add to the result
	private static final String LEAPSLIVING_CMDS_UPDATE_ADDL = "/{llidstring]/update/";  //Supplemental data to add to the result
	  private static final String LEAPSLIVING_CMDS_RENEW_ADDL = "/{llidstring]/renew/";  //Supplemental data to add to the result
	//END LEAPS URIs
	
	/**
	 * Builds the URI for registering a new user.
	 * 
	 * @return The URI for registering a new user.
	 */
  public static String getRegisterNewUserUriTemplate() {
	       // device=android is fixed; every other query value comes from a placeholder.
	       return REGISTER_NEW_USER_URI;
	  }
	/**
	 * Builds the URI for the ZIP code service.
	 * 
	 * @return The URI for the ZIP code service.
	 */
	public static String getZipCodeUriTemplate() {

		return ZIPCODE_URI;
	}
  public static String getSearchUriTemplate() {

       return SEARCH_URI;
  }
/**
 * 
 * @return The URI for social, local and image searches.
 */
   public static String getSocialLocalImageUriTemplate() {

      return SOCIAL_URI;
  }
   public static String getAutocompleteUriTemplate() {

       return AUTOCOMPLETE_URI;
   }

   public static String getRelatedUriTemplate() {

       return RELATED_URI;
   }
   public static String getHashTagSuggestUriTemplate() {

       return HASHTAGSUGGEST_URI;
   }
   public static String getLeapsCmdUriTemplateAdd() {
	        return LEAPSLIVING_CMDS_POST_URI;
	    }
   /**
    * Any command other than "delete", "update" or "renew" yields the reset suffix, and a null command
    * throws NullPointerException. For "delete" the result is
    * "{users}/{userkey}/living/{llidstring]/delete/".
    */
   public static String getLeapsCmdUriTemplateCmd(String command) {
	  	     String suffix = LEAPSLIVING_CMDS_RESET_ADDL;
	  	       if (command.equals("delete")) {
	  	          suffix = LEAPSLIVING_CMDS_DELETE_ADDL;
	  	       }else if (command.equals("update")) {
		  	          suffix = LEAPSLIVING_CMDS_UPDATE_ADDL;
		  	    }else if (command.equals("reset")) {
		  	          suffix = LEAPSLIVING_CMDS_RESET_ADDL;
		  	    }else if (command.equals("renew")) {
		  	          suffix = LEAPSLIVING_CMDS_RENEW_ADDL;
		  	    }
	  	      
	  	       return LEAPSLIVING_CMDS_POST_URI + suffix;
	  	    }
   
   public static String getLeapsListUriTemplate() {
    	 return LEAPSLIVING_LIST_GET_URI;  
   }
   
   public static String getLeapsResultsUriTemplate() {
    	 return LEAPSLIVING_RESULTS_GET_URI;
    }
  
   /**
    * Get the Grabicon URI.
    * @return The Grabicon URI template.
    */
	public static String getGrabiconUriTemplate() {
		
		return GRABICON_URI;
	}
  
  /**
    * Builds the URI for the trends service.
    * 
    * @return The URI for the trends service.
    */
	public static String getTtjUriTemplate() {

		return TTJ_URI;
	}
  /**
    *  AutocompleteArray.
    * @return The URI for the autocomplete array service.
    */
	public static String getAutocompleteArrayUriTemplate() {

		// AUTOCOMPLETE_URI and AUTOCOMPLETEARRAY_URI hold the same text, so both services build
		// identical URIs.
		return AUTOCOMPLETE_URI;
	}
	
	/**
	 * Builds the URI for the feedback service.
	 * 
	 * @return The URI for the feedback service.
	 */
	public static String getFeedbackUriTemplate() {
		
		return FEEDBACK_URI;
	}
	
	
	/**
	 * Builds the full canonicalized URL corresponding to the LEAP2 service for the given canonicalized URI.
	 * 
	 * @param canonicalizedUri The canonicalized URI to use.
	 * @param isGrabIcon Is this icon to fetch from Grabicon service (or other external service)?
	 * @param isGrabIconIcon Is this icon to fetch from the LEAP2 icon images path instead of Grabicon?
	 * @return The full URL path for the given URI.
	 */
	public static String getFullUrl(String canonicalizedUri, boolean isGrabIcon, boolean isGrabIconIcon) {

		String fullUrl;

		// isGrabIconIcon is only consulted when isGrabIcon is true; otherwise the LEAP2 base is
		// always used.
		if (isGrabIcon) {
			if (isGrabIconIcon) {
				fullUrl = BASE_GRABICON_IMAGE_URI + canonicalizedUri;
			} else {
				fullUrl = BASE_GRABICON_URI + canonicalizedUri;
			}
		} else {
			fullUrl = BASE_LEAP2_URI + canonicalizedUri; // LEAP2 CONTROLLERS
		}

		return fullUrl;
	}

	/**
	 * Builds the canonicalized uri for a request to the LEAP2 service.
	 * 
	 * @param uriTemplate The template to use to construct and apply the parameters to.
	 * @param urlParameters The URL parameters to attach to the template. We don't check for params being null.
	 * @return The fully formed and canonicalized URI.
	 * @throws UnsupportedEncodingException 
	 */
	public static String buildCanonicalizedUri(String uriTemplate, Map<String, String> urlParameters) throws UnsupportedEncodingException {

		String resourceUri = uriTemplate;

		// Placeholders are replaced in the map's iteration order, every occurrence each time. A
		// placeholder with no map entry stays in the result as literal text. A null map or null
		// value throws NullPointerException.
		for (Map.Entry<String, String> entry : urlParameters.entrySet()) {

			String parameter = entry.getKey();
			// Encode the value, using %20 instead of + for spaces
			String encodedParamValue = URLEncoder.encode(entry.getValue(), ENCODING).replace("+", "%20");
			// Encoding turns "{" and "}" into %7B and %7D, so a value can never create a
			// placeholder for a later entry to replace. Example: "a b+c" encodes to "a+b%2Bc", and
			// the swap then gives "a%20b%2Bc". A literal plus is already %2B, so it survives.
			resourceUri = resourceUri.replace(parameter, encodedParamValue);

		} 

		return resourceUri;
	}
}
