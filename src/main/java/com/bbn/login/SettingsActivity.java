/*
 * Settings screen that toggles the lock service and links to PIN change, the security question,
 * rating, feedback and sharing. It starts ServiceLock on creation and binds to it through
 * IRemoting between onStart and onStop. The checkbox listener informs the bound service, writes
 * the isLockEnable flag, and then stops or starts the service to match. The preferences field is
 * reused for two different preference files, so each use reloads the one it needs.
 */
package com.bbn.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bbn.service.ServiceLock;
import com.bluebeenapps.fblkr.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class  SettingsActivity extends Activity{
	private CheckBox chk_whatsapp_enable;
	 /**
	  * Remote interface of ServiceLock; it is null whenever the activity is not bound, so each
	  * call through it is null-checked.
	  */
	 protected IRemoting mIService;
	private SharedPreferences preferences;
	/**
	 * Non-null only while a bind is outstanding; unBindStop uses it to decide whether to unbind.
	 */
	private ServiceConnection mServiceConnection = null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try 
		{
		getActionBar().hide();
		setContentView(R.layout.settings);
		chk_whatsapp_enable = (CheckBox) findViewById(R.id.checkBox_whatsapp_enable);
		// The listener is attached before the saved state is applied. So setChecked fires it
		// whenever the stored value differs from the box's current state, which writes the flag
		// back and starts or stops the service.
		listener();
		preferences = getSharedPreferences("isLockEnable", MODE_PRIVATE);
		chk_whatsapp_enable.setChecked(preferences.getBoolean("isLockEnable", true));
		// Started here regardless of the stored flag.
		startService(new Intent(SettingsActivity.this, ServiceLock.class));
		// The field switches to default preferences to check whether a security question was
		// saved.
		preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		String qst=preferences.getString("Question", "");
		if(qst.length()==0)
		{
		Toast.makeText(this, getString(R.string.setques), Toast.LENGTH_LONG).show();
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initConnection();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unBindStop();
	}

	private void unBindStop() {
		// The guard keeps the calls from onStop and from unchecking the box from unbinding twice.
		if(mServiceConnection != null){
			unbindService(mServiceConnection);
			mIService = null;
			mServiceConnection = null;
		}		
	}

	void initConnection(){
		 try{
			    mServiceConnection = new ServiceConnection(){
		        @Override
		        public void onServiceDisconnected(ComponentName name){
		            mIService = null;
		        }

		        @Override
		        public void onServiceConnected(ComponentName name, IBinder service){
		            mIService = IRemoting.Stub.asInterface(service);
		        }
			    };
		        // Binds only when no interface is held; BIND_AUTO_CREATE creates the service if it
		        // is not running. The interface arrives asynchronously in onServiceConnected.
		        if(mIService == null){
		        Intent it = new Intent(this, ServiceLock.class);
		        bindService(it, mServiceConnection,Context.BIND_AUTO_CREATE);
			    }
			 }catch(Exception e){
			    	e.printStackTrace();
			    }
	}
	
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.buttonUpdatePass:
			startActivity(new Intent(SettingsActivity.this,ChangePassword.class));
			break;
		case R.id.buttonSecQuestion:
			Intent intent = new Intent(SettingsActivity.this,QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.buttonRate: 
			// Opens the store page for this package; if starting that intent throws, it falls back
			// to the web store page of a fixed package id.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName()));
			try {
				startActivity(i);

			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.bluebeenapps.fblkr")));
			}
			break;
		case R.id.buttonFdBck:
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL,new String[] { "feedback@mail.example" });
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, "Choose an Email client :"));
			break;
		case R.id.buttonshare:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Download app from here : https://play.google.com/store/apps/details?id=com.bluebeenapps.fblkr";
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
			break;
		default:
			break;
		}
	}
	 private void listener() {
			chk_whatsapp_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// The service is told only when bound; the preference write below happens
						// either way.
						if (mIService != null) {
							mIService.writeSharePrefrenceLockEnable(isChecked);
						}
						preferences = getSharedPreferences("isLockEnable", MODE_PRIVATE);
						preferences.edit().putBoolean("isLockEnable", isChecked).commit();
						// Unbinding comes first because a service that still has bound clients
						// keeps running after stopService.
						if (isChecked == false) {
							unBindStop();
				            stopService(new Intent(SettingsActivity.this,ServiceLock.class));
							Toast.makeText(SettingsActivity.this, getString(R.string.srvcstop),Toast.LENGTH_SHORT).show();
						} else {
							startService(new Intent(SettingsActivity.this, ServiceLock.class));
							Toast.makeText(SettingsActivity.this, getString(R.string.srv_start),Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}
