package com.beltavia.leap2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beltavia.leap2.R;

/**
 * Acknowledgement screen: both the save button and the back key only close it, and neither sets a
 * result.
 */
public class AckActivity extends Activity {
	
	private Button saveButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ack);
        
        saveButton = (Button) findViewById(R.id.ack_buttonsave);   
    	saveButton.setOnClickListener(new View.OnClickListener() {
 		   	public void onClick(View v) {
 		   		finish();
 		   	}
 		});
    }

    @Override
    public void onBackPressed() {
    	finish();
    }

}
