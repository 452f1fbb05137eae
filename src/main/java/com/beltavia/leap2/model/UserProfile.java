/*
 * Keeps a key, a status string and three flags for the app, cached in fields and backed by a
 * private SharedPreferences file. The constructor loads every value once. Each setter updates its
 * field and then writes that one value through savePreference with a synchronous commit, while the
 * getters only read the cached fields. getInstance hands out one shared instance bound to the
 * application context.
 */
package com.beltavia.leap2.model;

import android.content.Context;
import android.content.SharedPreferences;

//====================================================================================================//
public class UserProfile
{
	/**
	 * Created lazily by getInstance; that method is synchronized, so two threads can't each build
	 * an instance.
	 */
	private static UserProfile instance = null;
	
	private static final String TAG = UserProfile.class.getSimpleName();
	/**
	 * Every read and write goes to the file with this name, and the key constants below name its
	 * entries. Renaming either makes earlier stored values unreachable, so the defaults apply
	 * instead.
	 */
	private static final String PREFS_NAME = "LEAP2_PREFERENCES";
	
	private static final String STATUS = "status";
	private static final String KEY = "key";
	private static final String REGISTER = "register";
	private static final String ERRORS = "errors";
	private static final String WEB_SERVICE_ERROR = "webServiceError";
    
	private boolean register = false;
    private String key;
    private String status;
    private boolean errors;
    private boolean webServiceError;
    /**
     * Kept so that the setters can reach the preferences. Through getInstance it is the
     * application context, which outlives any single activity.
     */
    private Context context;
    
//==================================================================================================//
    public UserProfile( Context context ) {
    	
    	this.context = context;
    	
		SharedPreferences settings = getSharedPreference( context );
    	
		// Values are read only here. Absent entries give null for status and key and false for
		// each flag, so a first run starts unregistered and with no errors recorded.
		status = settings.getString( STATUS, null );
		key = settings.getString( KEY, null );
		register = settings.getBoolean( REGISTER, false );
		errors = settings.getBoolean( ERRORS, false );
		webServiceError = settings.getBoolean( WEB_SERVICE_ERROR, false );
    }
    
//==================================================================================================//
    public static synchronized UserProfile getInstance( Context context )
    {
        // After the first call the context argument is ignored. Wrapping it in
        // getApplicationContext keeps the long-lived static instance from holding a shorter-lived
        // context.
        if ( instance == null ) {
        	instance = new UserProfile( context.getApplicationContext() );
        }
        return instance;
    }

//--------------------------------------------------------------------------------------------------//
    public String getKey() {
    	
        return key;
    }
    
//--------------------------------------------------------------------------------------------------//
    public void setKey( String key ) {
    	
        this.key = key;
        // The field is set before the write, so getKey returns the new value even if the commit
        // does not succeed.
        savePreference( context, KEY, key );
    }
    
//--------------------------------------------------------------------------------------------------//
    public String getStatus() {
    	
        return status;
    }
    
//--------------------------------------------------------------------------------------------------//
    public void setStatus( String status ) {
    	
        this.status = status;
        savePreference( context, STATUS, status );
    }
    
//--------------------------------------------------------------------------------------------------//
    public void setRegister( boolean register ) {
    	
        this.register = register;
        savePreference( context, REGISTER, register );
    }
    
//--------------------------------------------------------------------------------------------------//
    public boolean getRegister() {
        return register;
    }
    
//--------------------------------------------------------------------------------------------------//
    public void setErrors( boolean errors ) {
    	
        this.errors = errors;
        savePreference( context, ERRORS, errors );
    }
    
//--------------------------------------------------------------------------------------------------//
    public boolean getErrors() {
    	
        return this.errors;
    }
    
  //--------------------------------------------------------------------------------------------------//
    public void setWebServiceError( boolean webServiceError ) {
    	
        this.webServiceError = webServiceError;
        savePreference( context, WEB_SERVICE_ERROR, webServiceError );
    }
    
//--------------------------------------------------------------------------------------------------//
    public boolean getWebServiceError() {
    	
        return this.webServiceError;
    }
    
//--------------------------------------------------------------------------------------------------//
    private static SharedPreferences getSharedPreference( Context context ) {
    	
        // MODE_PRIVATE limits the file to this app. The file is looked up by name on each call
        // rather than stored in a field.
        return context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    }
    
//--------------------------------------------------------------------------------------------------//
    private static void savePreference( Context context, String key, String value ) {
    	
        SharedPreferences settings = getSharedPreference( context );
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putString( key, value );
        // commit writes synchronously on the calling thread. Each setter opens its own editor, so
        // changing several values costs one disk write per value.
        editor.commit();
    }
    
//--------------------------------------------------------------------------------------------------//
    private static void savePreference( Context context, String key, int value ) {
    	
        SharedPreferences settings = getSharedPreference( context );
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putInt( key, value );
        editor.commit();
    }

//--------------------------------------------------------------------------------------------------//
    private static void savePreference( Context context, String key, boolean value ) {
    	
        SharedPreferences settings = getSharedPreference( context );
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putBoolean( key, value );
        editor.commit();
    }
}
