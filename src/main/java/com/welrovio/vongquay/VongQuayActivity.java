/*
 * Shows the wheel screen. onCreate inflates the layout, then initView finds the views and sets
 * their click handlers. Each press of the spin button first adds 45 degrees to the wheel image's
 * current rotation and then calls actionWheel on the actionWheelCallback held by
 * SDKPluginManager.instance(), so the turn is applied before the callback runs.
 */
package com.welrovio.vongquay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovio.R;
import com.welrovio.SDKPluginManager;

/**
 * Wheel screen. The spin button turns the wheel image and tells actionWheelCallback.
 */
public class VongQuayActivity extends Activity {
	TextView textViewTitle;
	ImageButton buttonClose;
	Button buttonCaNhan;
	Button buttonTatCa;
	ImageButton buttonQuay;
	ListView listView;
	
	ImageView imgWheel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_wm_vongquay);
		// initView must run after setContentView, because findViewById only finds views in the
		// layout that has already been set.
		initView();
	}
	
	private void initView(){
		textViewTitle = (TextView) findViewById(R.id.sdkwm_wheel_title);
		buttonClose = (ImageButton) findViewById(R.id.sdkwm_reward_close);
		buttonCaNhan = (Button) findViewById(R.id.sdkwm_btn_canhan);
		buttonTatCa = (Button) findViewById(R.id.sdkwm_btn_tatca);
		buttonQuay = (ImageButton) findViewById(R.id.sdkwm_btn_quay);
		listView =  (ListView) findViewById(R.id.sdkwm_reward_listview);
		
		imgWheel = (ImageView) findViewById(R.id.sdkwm_img_wheel);
		
		// Close simply finishes this activity; the two tab buttons have empty handlers.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buttonQuay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rotation builds on the current value, so three presses starting from 0 leave the
				// wheel at 135 degrees; it is never reset or wrapped here.
				imgWheel.setRotation(imgWheel.getRotation() + 45);
				// The callback is read from the manager on every press, so whichever callback is
				// stored at that moment is the one that gets called.
				SDKPluginManager.instance().actionWheelCallback.actionWheel();
			}
		});
		
		buttonCaNhan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		buttonTatCa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
}
