/*
 * Lets a user who forgot the master password prove who they are by picking a security question and
 * typing its stored answer, then sends a six-digit one-time PIN by SMS to the registered phone
 * number. One PwdDBAdapter, opened in onCreate and closed in onDestroy, serves the answer lookup,
 * the PIN storage and the setters for the master password, phone number and answers. After the SMS
 * is sent and the PIN is stored, it opens MasterPwdActivity with the IsReset extra, returns
 * RESULT_OK to its caller and finishes.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

public class ForgetPwdActivity extends Activity
{	
	/**
	 * Opened in onCreate and closed in onDestroy; the click handler and the setters all rely on it
	 * being open.
	 */
	private PwdDBAdapter dbAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd);
		
		dbAdapter = new PwdDBAdapter(this);
	    dbAdapter.open();
	    
	    runAnimation();
	    
		Spinner spnSecurityQue = (Spinner)findViewById(R.id.spnQueList);		 
		// Entries come from the security_que array resource; onClickOk adds the selected position
		// to QUE_1 to pick the stored answer.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.security_que, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spnSecurityQue.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dbAdapter.close();
	}

	private void runAnimation() {
		TextView textview = (TextView) findViewById(R.id.txtTitle);
		textview.setSelected(true);
	}

	public void onClickOk(View v)
	{
		Spinner spnSecurityQue =  (Spinner)findViewById(R.id.spnQueList);
		EditText edtSecQuePwd  = (EditText)findViewById(R.id.edtSecQuePwd);
		int iSecQueIdx = 0;
		String strSecQuePwd = "";
		
		if( spnSecurityQue != null )
		{
			iSecQueIdx = spnSecurityQue.getSelectedItemPosition();
		}
		
		if( edtSecQuePwd != null )
		{
			strSecQuePwd = edtSecQuePwd.getText().toString();
		}
		
		// Answers shorter than four characters are rejected before any database read; for example
		// "abc" shows the toast and puts focus back on the field.
		if( strSecQuePwd.length() < 4 )
		{
			Toast.makeText(this, "Please enter at least 4 Chars", Toast.LENGTH_LONG).show();
			edtSecQuePwd.requestFocus();
		}
		else
		{
			// Question password types are taken as consecutive from QUE_1, so spinner position 2
			// reads type QUE_1 + 2. An empty result is treated as no stored answer for that
			// question.
			String strTempSecQuePwd = dbAdapter.getPassword(iSecQueIdx + PwdDBAdapter.PasswordType.QUE_1);
			if( strTempSecQuePwd.equals("") )
			{
				Toast.makeText(this, "Incorrect security question or answer, Please try again!", Toast.LENGTH_LONG).show();
			}
			else if( ! strTempSecQuePwd.equals(strSecQuePwd) )
			{
				Toast.makeText(this, "Incorrect security question or answer, Please try again!", Toast.LENGTH_LONG).show();
				edtSecQuePwd.requestFocus();
			}
			else
			{
				// One-time PIN for the password reset
				SecureRandom random = new SecureRandom();
				// nextInt(900000) gives 0..899999, so the PIN always falls in 100000..999999 and
				// has six digits; for example 42 becomes "100042".
				String strPwd = "" + (100000 + random.nextInt(900000));
				
				String message = "Your PasswardManager's PIN is '" + strPwd + "', This is valid for only one time password reset.";
				
				String phoneNumber = dbAdapter.getPassword(PwdDBAdapter.PasswordType.REG_PHONE_NUMBER);
				
				Boolean isSent = SmsSender.sendSMS(phoneNumber, message);
				if( isSent )
				{
					// The PIN is stored only after the SMS reports success, so a failed send
					// leaves any earlier PIN in place. If storing fails, no message is shown and
					// the screen stays open.
					if( dbAdapter.setPassword(PwdDBAdapter.PasswordType.RESET_PIN, strPwd, false) )
					{		
						Toast.makeText(this, "Password sent to your register mobile number.", Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent(this, MasterPwdActivity.class);
						intent.putExtra("IsReset", true);
						
						startActivity(intent);
						
						// LoginActivity starts this screen for a result and finishes itself when
						// it receives RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}				
				}
				else
				{
					Toast.makeText(this, "Error on sending PIN to registered phone number.", Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
	
	public boolean SetMasterPassword(String strPassword)
	{
		return dbAdapter.setPassword(PwdDBAdapter.PasswordType.MASTER_PWD, strPassword, false);
	}

	public boolean SetRegisterNumber(String strPhone)
	{
		return dbAdapter.setPassword(PwdDBAdapter.PasswordType.REG_PHONE_NUMBER, strPhone, false);
	}

	public boolean SetSecQuePassword(int iSecQueIdx, String strPassword)
	{
		// Uses the same offset as onClickOk, so index 0 maps to QUE_1.
		return dbAdapter.setPassword(iSecQueIdx + PwdDBAdapter.PasswordType.QUE_1, strPassword, false);		
	}
}
