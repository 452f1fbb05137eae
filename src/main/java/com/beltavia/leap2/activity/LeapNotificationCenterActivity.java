package com.beltavia.leap2.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;

public class LeapNotificationCenterActivity extends Activity {
	
	private LocalDebug Debug = new LocalDebug(true, true, "LNC");
	private View customLayout;
	private Context context = null;

	/**
	 * Built with a plain constructor rather than launched as an activity, so toasts use the
	 * context passed in here, not this instance.
	 */
	public LeapNotificationCenterActivity(Context context) {
    	Debug.print("Init Leap Notification Center...");
    	
		this.context = context;
	}
    
    /**
     * The long and short variants differ only in display time; both show the plain message through
     * the stored context.
     */
    public void showBasicToastLong(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    public void showBasicToastShort(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    
    public void showWarningToast(String message){
    	  
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View layout = inflater.inflate(R.layout.toast_warning, null);

    	TextView text = (TextView) layout.findViewById(R.id.toastText);
    	text.setText(message);

    	Toast t = new Toast(context);
    	t.setDuration(Toast.LENGTH_LONG);
    	t.setView(layout);
    	t.show();
    }
    
}
