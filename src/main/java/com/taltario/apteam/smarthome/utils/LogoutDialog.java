/*
 * Shows a dialog with the account text and two buttons. Logout calls the caller-supplied
 * callback's onLogout and then closes the dialog, while cancel only closes it. Filling the account
 * label is left to the callback's bindAccountText, so a non-null callback is needed before the
 * dialog is shown.
 */
package com.taltario.apteam.smarthome.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;

public class LogoutDialog extends Dialog{
	 public FollowOutMain.LogoutCallback logoutCallback;
	 Context context;
	 public LogoutDialog(Context context, int theme, FollowOutMain.LogoutCallback logoutCallback) {
		 super(context, theme);
		 this.context = context;
		 this.logoutCallback = logoutCallback;
	 }
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.dialog_showmail);
	     TextView textAccount = (TextView) findViewById(R.id.text_account);
	     Button logout = (Button) findViewById(R.id.button_logout);
	     Log.d("lucass", "logout:" + logout);
	     Button cancel = (Button) findViewById(R.id.button_cancel);
	     Log.d("lucass", "cancel:" + cancel);
	     //Get accountemail
	     Log.d("lucass", "getAccountEmail:" + this.getAccountEmail());
	     // getAccountEmail is only logged above; the label's content comes from the callback, not
	     // from USER_MAIL.
	     logoutCallback.bindAccountText(textAccount);
	     
	     logout.setOnClickListener(new android.view.View.OnClickListener() {
	 		    public void onClick(View v) {
	 		    	logoutCallback.onLogout();
	 				LogoutDialog.this.dismiss();
	 		    }
	 	  });
	     
	     cancel.setOnClickListener(new android.view.View.OnClickListener() {
			    public void onClick(View v) {	
			    	LogoutDialog.this.dismiss();	
			    }
		  });
	 }
	
	 /**
	  * Reads USER_MAIL through the constructor's context, returning the empty string when nothing
	  * is saved.
	  */
	 public String getAccountEmail() {
	     SharedPreferences sp = context.getSharedPreferences("USER_PREF",0);
	     return sp.getString("USER_MAIL", "");
	 }
}
