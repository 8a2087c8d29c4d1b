/*
 * Handles first-run setup: the user enters a phone number, a master password with confirmation,
 * and an answer to a chosen security question, and each is saved as its own row in the PwdMaster
 * table. onCreate opens the password adapter, fills the question spinner, and skips straight to
 * the login screen when that table already has a row. The button handler validates the input, then
 * writes the three values in turn, continuing only while each write succeeds, and finally moves to
 * login.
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

public class RegisterActivity extends Activity {
    
	private PwdDBAdapter dbAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_register);
		dbAdapter = new PwdDBAdapter(this);
		dbAdapter.open();
		
		runAnimation();
		
		Spinner spnSecurityQue = (Spinner) findViewById(R.id.spnQueList);
		// Question texts come from the security_que array, and the spinner's selected position
		// later picks the stored type code.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.security_que, R.layout.spinner_item );
		
		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item );
		spnSecurityQue.setAdapter(adapter);
		
		// A row of any type marks the app as registered. In that case isAppRegister starts the
		// login activity and this one finishes.
		if(isAppRegister())
			finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
	}

	// Makes the title text scroll (marquee)
	private void runAnimation() {
		TextView text = (TextView)findViewById(R.id.txtTitle);
        // Starts the text moving by marquee
		text.setSelected(true);
    }
	
	
	private boolean isAppRegister()
	{
		boolean status = false;
		
		if(dbAdapter.getRecordCount() > 0)
		{
			Intent loginWin = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(loginWin);
			status = true;
		}
		return status;
	}
	
	public void onClickSetMasterPwd(View view) {
		EditText edtPhone = (EditText)findViewById(R.id.edtPhoneNum);
		EditText edtMastPwd = (EditText)findViewById(R.id.edtMasterPwd);
		EditText edtConfPwd = (EditText)findViewById(R.id.edtConfMasterPwd);
		Spinner spnSecurityQue = (Spinner)findViewById(R.id.spnQueList);
		EditText edtSecQuePwd = (EditText)findViewById(R.id.edtSecQuePwd);
		
		String strPhone = "";
		String strMastPwd = "";
		String strConfPwd = "";
		// Defaults to the first question if the spinner view is absent.
		int iSecQueIdx = 0;
		String strSecQuePwd = "";
		
		if(edtPhone != null)
			strPhone = edtPhone.getText().toString();
		if(edtMastPwd != null)
			strMastPwd = edtMastPwd.getText().toString();
		if(edtConfPwd != null)
			strConfPwd = edtConfPwd.getText().toString();
		if(spnSecurityQue != null)
			iSecQueIdx = spnSecurityQue.getSelectedItemPosition();
		if(edtSecQuePwd != null)
			strSecQuePwd = edtSecQuePwd.getText().toString();
		
		// Checks run in the order phone, password length, answer length, confirmation, and stop at
		// the first failure with focus on that field. For the phone, only emptiness is tested, so
		// any non-empty text is accepted.
		if(strPhone.length() == 0)
		{
			Toast.makeText(RegisterActivity.this, "Please enter valid Phone Number", Toast.LENGTH_LONG).show();
			edtPhone.requestFocus();
			return;	
		}
		
		if(strMastPwd.length() < 6)
		{
			Toast.makeText(RegisterActivity.this, "Please enter at least 6 Chars", Toast.LENGTH_LONG).show();
			edtMastPwd.requestFocus();
			return;	
		}
		
		// The security answer needs at least 4 characters, so 'blue' passes and 'red' does not.
		if(strSecQuePwd.length() < 4)
		{
			Toast.makeText(RegisterActivity.this, "Please enter at least 4 Chars", Toast.LENGTH_LONG).show();
			edtSecQuePwd.requestFocus();
			return;	
		}
		
		if(!strMastPwd.equals(strConfPwd))
		{
			Toast.makeText(RegisterActivity.this, "Password do not match.", Toast.LENGTH_LONG).show();
			edtConfPwd.requestFocus();
			return;
		}
		
        // The three writes are not undone on failure, so if a later one fails, the earlier rows
        // remain and isAppRegister treats the app as registered on the next launch.
        if(SetMasterPassword(strMastPwd))
        {
        	if(SetRegisterNumber(strPhone))
        	{
        		if(SetSecQuePassword(iSecQueIdx, strSecQuePwd))
        		{
        			Toast.makeText(RegisterActivity.this, "Congratulations, You have register successfully!", Toast.LENGTH_LONG).show();
                    Intent loginWin = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(loginWin);
                    finish();
        		}
        		else
        			Toast.makeText(RegisterActivity.this, "Error on registration, Please try later!", Toast.LENGTH_LONG).show();
        	}
        	else 
            	Toast.makeText(RegisterActivity.this, "Error on registration, Please try later!", Toast.LENGTH_LONG).show();
        }
        else
        	Toast.makeText(RegisterActivity.this, "Error on registration, Please try later!", Toast.LENGTH_LONG).show();
    }
	
	public boolean SetMasterPassword(String strPassword)
    {
		return dbAdapter.setPassword(PwdDBAdapter.PasswordType.MASTER_PWD, strPassword, false );
    }
	
	public boolean SetRegisterNumber(String strPhone)
    {
		return dbAdapter.setPassword(PwdDBAdapter.PasswordType.REG_PHONE_NUMBER, strPhone, false );
    }
	
	public boolean SetSecQuePassword(int iSecQueIdx, String strPassword)
    {
		// Maps the spinner position onto consecutive type codes starting at QUE_1, so position 0
		// gives 4 and position 2 gives 6.
		int pwdId = PwdDBAdapter.PasswordType.QUE_1 + iSecQueIdx;
		return dbAdapter.setPassword( pwdId, strPassword, false );
    }
}
