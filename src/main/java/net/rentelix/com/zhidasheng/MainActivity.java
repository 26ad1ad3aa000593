/*
 * Cashier screen with three actions. The QR button saves the amount and wallet and opens the QR
 * screen. The scan button charges the typed payment code through the micropay call. The order
 * button opens the order list. The charge runs on an AsyncTask that sends the session values the
 * login saved in common_params and login_info. Its reply reaches the result screen only through
 * the ScanInfo preferences, because the intent carries no extras.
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
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收银台：二维码收款、付款码收款、订单查询。付款码由输入框代替扫码枪输入。
 *
 */
public class MainActivity extends Activity {
	private EditText money, auth_code;
	private Spinner wallet;
	private ProgressDialog dialog;
	/**
	 * Set before execute, so onPreExecute can hand it to the dialog's 取消 button.
	 */
	private MicropayAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		money = (EditText) findViewById(R.id.money);
		auth_code = (EditText) findViewById(R.id.auth_code);
		wallet = (Spinner) findViewById(R.id.wallet);
		findViewById(R.id.qrcode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QR intent carries no extras, so the saved money and wallet preferences are
				// the only way the amount and wallet leave this screen.
				saveInput();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, QrCodeImageActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInput();
				SharedPreferences sp = getSharedPreferences("common_params", MODE_PRIVATE);
				// Each session value defaults to "" when no login has saved it, and the request is
				// still sent with those empty values.
				String mid = getSharedPreferences("login_info", MODE_PRIVATE).getString("mid", "");
				asyncTask = new MicropayAsyncTask();
				// doInBackground reads these eight strings by index. Adding or reordering one here
				// must be matched there.
				asyncTask.execute(sp.getString("encryptKey", ""), sp.getString("appstoreId", ""), sp.getString("apiVersion", ""),
						sp.getString("txnDate", ""), mid, walletType(), money.getText().toString(), auth_code.getText().toString());
			}
		});
		findViewById(R.id.deal_log).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DealLogActivity.class);
				startActivity(intent);
			}
		});
	}

	/** Spinner positions 0 to 2 are wallet types 1 支付宝, 2 微信, 3 百度钱包. */
	private String walletType() {
		// For example, position 1 gives "2". With nothing selected the position is
		// INVALID_POSITION (-1), which gives "0".
		return String.valueOf(wallet.getSelectedItemPosition() + 1);
	}

	private void saveInput() {
		// commit() writes synchronously, so the values are stored before the next screen starts.
		getSharedPreferences("money", MODE_PRIVATE).edit().putString("input_money", money.getText().toString()).commit();
		getSharedPreferences("wallet", MODE_PRIVATE).edit().putString("walletType", walletType()).commit();
	}

	public class MicropayAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.createDialogWithCancel(MainActivity.this, "正在收款，请稍后", asyncTask);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject obj = new JSONObject();
			obj.put("encryptKey", params[0]);
			// The appstoreId saved at login is sent under the key encryptId.
			obj.put("encryptId", params[1]);
			obj.put("apiVersion", params[2]);
			obj.put("txnDate", params[3]);
			obj.put("mid", params[4]);
			obj.put("walletType", params[5]);
			obj.put("srcAmt", params[6]);
			obj.put("authCode", params[7]);
			return HttpsUtils.sendHttpsPost(URLInterface.BASE_URL + "micropay", JSON.toJSONString(obj));
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				// On success, each of these seven keys is copied from data. If any one is missing,
				// JSONException is thrown and the result screen does not open.
				String[] keys = {"bizOrderNumber", "merchantName", "payAccount", "totalSrcAmt", "txnStatus", "walletSerialNumber", "walletType"};
				SharedPreferences.Editor editor = getSharedPreferences("ScanInfo", MODE_PRIVATE).edit();
				// Stays "" when the call fails or discountList is empty.
				String amt = "";
				if ("000000".equals(jsonObject.getString("code"))) {
					org.json.JSONObject data = jsonObject.getJSONObject("data");
					for (String key : keys) {
						editor.putString(key, data.getString(key));
					}
					// 只保留最后一条优惠的金额
					JSONArray jsonArray = data.getJSONArray("discountList");
					for (int i = 0; i < jsonArray.length(); i++) {
						// For example, amounts 2.00 then 0.50 leave amt as "0.50".
						amt = jsonArray.getJSONObject(i).getString("amt");
					}
				} else {
					// On a failure code every key is blanked, so no value from an earlier charge
					// survives; only message carries the reason.
					for (String key : keys) {
						editor.putString(key, "");
					}
				}
				editor.putString("amt", amt);
				editor.putString("message", jsonObject.getString("message"));
				editor.commit();
				// The result screen opens for failure codes too. Only a reply that is not JSON, or
				// that lacks the fields read above, keeps it from opening.
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ScanInfoActivity.class);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
