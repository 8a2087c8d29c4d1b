/*
 * Compares the typed text with the stored master password; on a match it opens HomeActivity and
 * closes itself. The forgot-password button starts ForgetPwdActivity for a result, and a RESULT_OK
 * from it also closes this screen.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends Activity {
	private PwdDBAdapter dbAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
	    
		dbAdapter = new PwdDBAdapter(this);
	    dbAdapter.open();
	    
	    runAnimation();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dbAdapter.close();
	}

	public void onForgetPwd(View v)
	{
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// ForgetPwdActivity returns RESULT_OK only after a PIN has been sent and stored; any other
		// result leaves this screen open.
		if(resultCode == RESULT_OK)
			finish();
	}
	
	private void runAnimation() {
		TextView textview = (TextView) findViewById(R.id.txtTitle);
		textview.setSelected(true);
	}

	
	public void onClickLogin(View v)
	{
		EditText edtPwd  = (EditText)findViewById(R.id.edtPassword);
		String strPwd = "";
		
		// If the field is missing, an empty string is compared instead.
		if( edtPwd != null )
		{
			strPwd = edtPwd.getText().toString();
		}
		
		login(strPwd);
	}
	
	public void login(String strPassword)
	{
		String strStoredPwd = dbAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD);
		
		// The comparison is exact and case-sensitive. finish removes this screen from the back
		// stack, so Back from HomeActivity does not return to it.
		if( strPassword.equals(strStoredPwd) )
		{
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
		else
		{
			Toast.makeText(this, "Incorrect password, Please try again!", Toast.LENGTH_LONG).show();
		}
	}
}
