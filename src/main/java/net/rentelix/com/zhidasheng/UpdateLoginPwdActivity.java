/*
 * Lets the user change the login password. A click checks the old password against the copy cached
 * in "loginInfo" and requires the two new entries to match and be non-empty. It then sends the
 * request through UpdatePwdAsyncTask, with session values from "common_params". If the server
 * replies with the success message, the cached password is replaced and LoginActivity opens. The
 * server's message is shown as a toast whenever the reply parses.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

/**
 * 修改登录密码
 *
 */
public class UpdateLoginPwdActivity extends Activity {
	private EditText oldpwd, twonewpwd, newpwd;
	private TextView update,title;
	private String login_pwd;
	private String old_pwd;
	private String new_pwd;
	private String two_new_pwd;
	/**
	 * Reset at the start of each click so an earlier valid attempt does not carry over.
	 */
	private boolean isUpdate = false;
	/**
	 * Reason shown in the toast when validation fails.
	 */
	private String msg;
	private ProgressDialog dialog;
	private UpdatePwdAsyncTask asyncTask;
	private LinearLayout ll_back,ll_home;
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		SharedPreferences sharedPreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
		
		// Read once at creation; every later check compares against this cached value.
		login_pwd = sharedPreferences.getString("pwd", "");
		username = sharedPreferences.getString("username", "");
		initView();
		title.setText("修改登录密码");
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isUpdate = false;
				old_pwd = oldpwd.getText().toString();
				new_pwd = newpwd.getText().toString();
				two_new_pwd = twonewpwd.getText().toString();
				// The old password is checked first, so a wrong old password is reported even when
				// the new entries also differ.
				if (old_pwd.equals(login_pwd)) {
					if (new_pwd.equals(two_new_pwd) && new_pwd != null && new_pwd.length() > 0) {
						isUpdate = true;
					} else {
						msg = "两次密码输入不同";
					}
				} else {
					msg = "原密码输入有误";
				}
				if (isUpdate) {
					SharedPreferences sp = getSharedPreferences("common_params", MODE_PRIVATE);
					String encryptKey = sp.getString("encryptKey", "");
					String appstoreId = sp.getString("appstoreId", "");
					String apiVersion = sp.getString("apiVersion", "");
					String txnDate = sp.getString("txnDate", "");
					asyncTask = new UpdatePwdAsyncTask();
					// Argument order must match the indexes read in doInBackground: 0 encryptKey,
					// 1 appstoreId (sent as encryptId), 2 apiVersion, 3 txnDate, 4 username, 5 new
					// password.
					asyncTask.execute(encryptKey, appstoreId, apiVersion, txnDate, username, new_pwd);
				} else {
					Toast.makeText(UpdateLoginPwdActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to onBackPressed, which only calls the default behaviour and closes
				// this screen.
				onBackPressed();
				
			}
		});
ll_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpdateLoginPwdActivity.this,FistpageActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
	
	}

	/**
	 * Called from onPreExecute on the UI thread; the cancel button interrupts the task only while
	 * it is running, and a cancelled AsyncTask skips onPostExecute.
	 */
	private void startDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在重置登录密码，请稍后");
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					asyncTask.cancel(true);
				}

			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds and sends the update request in the background, then handles the reply on the UI
	 * thread.
	 */
	public class UpdatePwdAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// fastjson object for the request body; the keys are the field names sent to
			// updatePassword.
			JSONObject obj = new JSONObject();
			obj.put("encryptKey", params[0]);
			obj.put("encryptId", params[1]);
			obj.put("apiVersion", params[2]);
			obj.put("txnDate", params[3]);
			obj.put("loginName", params[4]);
			obj.put("password", params[5]);
			String url = URLInterface.BASE_URL + "updatePassword";
			// Endpoint name is appended to BASE_URL, and the raw response text becomes the result.
			return HttpsUtils.sendHttpsPost(url, JSON.toJSONString(obj));
		}

		@Override
		protected void onPreExecute() {
			startDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so the spinner closes even when parsing fails.
			dialog.dismiss();
			try {
				// A body that is not JSON or lacks "message" throws JSONException, which is only
				// logged, so no toast appears.
				org.json.JSONObject json_result = new org.json.JSONObject(result);
				String message = json_result.getString("message");
				// Success is detected by exact match on the server's message text; only then is
				// the new password cached and the login screen opened.
				if ("重置密码成功".equals(message)) {
					SharedPreferences sharedPreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("pwd", new_pwd);
					editor.commit();

					Intent intent = new Intent();
					intent.setClass(UpdateLoginPwdActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				Toast.makeText(UpdateLoginPwdActivity.this, message, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Binds every view field from activity_updatepwd.
	 */
	private void initView() {
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		twonewpwd = (EditText) findViewById(R.id.twonewpwd);
		update = (TextView) findViewById(R.id.update);
		title=(TextView) findViewById(R.id.title);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_home=(LinearLayout) findViewById(R.id.ll_home);
		
	}
}
