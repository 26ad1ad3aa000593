/*
 * Launcher screen that posts the typed login name and password to the login endpoint on a
 * background task, behind a cancellable progress dialog. When the reply code is "000000", it saves
 * the credentials, the mid and four session values in three SharedPreferences files, opens the
 * home screen and finishes. Any other code shows the reply's message as a toast. The session
 * values saved in common_params and login_info are the ones the cashier screen later sends with
 * each charge.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

/**
 * 登录（启动界面）
 *
 */
public class LoginActivity extends Activity {
	private EditText username, password;
	private TextView login;
	/**
	 * Shared by onPreExecute, which creates and shows it, and onPostExecute, which dismisses it.
	 */
	private ProgressDialog dialog;
	private LoginAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is made for each click, because an AsyncTask can run only once. The
				// field is set before execute, and onPreExecute runs inside execute, so it can
				// already pass this task to the dialog's 取消 button.
				asyncTask = new LoginAsyncTask();
				asyncTask.execute(username.getText().toString(), password.getText().toString());
			}
		});
	}

	public class LoginAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.createDialogWithCancel(LoginActivity.this, "正在登录，请稍后", asyncTask);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject obj = new JSONObject();
			obj.put("loginName", params[0]);
			obj.put("password", params[1]);
			// sendHttpsPost returns "" on any network failure rather than throwing.
			return HttpsUtils.sendHttpsPost(URLInterface.BASE_URL + "login", JSON.toJSONString(obj));
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				// An empty reply makes this constructor throw JSONException, which is caught
				// below; the dialog just closes and nothing else happens. A reply that lacks
				// message or code (or data, on success) stops the same way. Because message is
				// read first, it must be present even on success.
				org.json.JSONObject json_result = new org.json.JSONObject(result);
				String message = json_result.getString("message");
				if ("000000".equals(json_result.getString("code"))) {
					org.json.JSONObject data = json_result.getJSONObject("data");
					// The username and password are read from the fields again rather than from
					// the task's parameters. Anything edited while the request ran is what gets
					// saved.
					getSharedPreferences("loginInfo", MODE_PRIVATE).edit()
							.putString("username", username.getText().toString())
							.putString("pwd", password.getText().toString())
							.commit();
					getSharedPreferences("login_info", MODE_PRIVATE).edit()
							.putString("mid", data.getString("mid"))
							.commit();
					getSharedPreferences("common_params", MODE_PRIVATE).edit()
							.putString("encryptKey", data.getString("encryptKey"))
							.putString("appstoreId", data.getString("appstoreId"))
							.putString("apiVersion", data.getString("apiVersion"))
							.putString("txnDate", data.getString("txnDate"))
							.commit();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, FistpageActivity.class);
					startActivity(intent);
					// finish() takes the login screen off the back stack, so pressing back from
					// home does not return here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
