/*
 * Shows a payment QR code for an entered amount and then follows the order it creates. onCreate
 * reads the request credentials, amount, wallet type and mid from several preference files, then
 * starts QrcodeAsyncTask to post them and draw the returned qrcode string. On a "000000" reply it
 * saves the order to "QrcodeInfo" and starts PollAsyncTask, which saves the final order details to
 * "OrderInfo". If the poll reply is empty, a one-shot QueryAsyncTask runs instead, and it opens
 * DetailEndInfoActivity once its reply parses. The query button works only after a QR code has
 * been shown; isCanQuery and isDealS carry that state between the tasks and the button.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class QrCodeImageActivity extends Activity {
	private ImageView image_qrcode,back,home;
	private String encryptKey = "";
	private String appstoreId = "";
	private String apiVersion = "";
	private String txnDate = "";
	private String mid = "";
	private String money = "";
	private String walletType = "";
	private TextView tv_query,title;
	private ProgressDialog qrcode_dialog,query_dialog;
	private AlertDialog qrcode_alertDialog;
	/**
	 * Sent as isLoop and loopTime on the first poll; the one-shot query sends "0" and "1" instead.
	 */
	private String isLoop = "1";
	private String loopTime = "10";
	/**
	 * Becomes true only after the precreate reply carries code "000000"; until then the query
	 * button shows a toast.
	 */
	private Boolean isCanQuery = false;
	/**
	 * Created once and handed to the cancelable progress dialog; an AsyncTask instance can be
	 * executed only once.
	 */
	private QrcodeAsyncTask asyncTask;
	private QueryAsyncTask query_asyncTask;
	/**
	 * Read in onCreate and used to size the QR bitmap at 80% of the width, e.g. 1080 px gives an
	 * 864 × 864 bitmap.
	 */
	private int screen_width;
	/**
	 * Set only when the poll reply is empty. It makes the query button repeat the one-shot query
	 * instead of opening DetailEndInfoActivity directly.
	 */
	private Boolean isDealS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		initView();
		title.setText(getString(R.string.qrcode));
		// These four values go into every request body built below; a missing key yields "".
		SharedPreferences params_sp = getSharedPreferences("common_params", Context.MODE_PRIVATE);
		encryptKey = params_sp.getString("encryptKey","");
		appstoreId = params_sp.getString("appstoreId","");
		apiVersion = params_sp.getString("apiVersion","");
		txnDate = params_sp.getString("txnDate","");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		screen_width = wm.getDefaultDisplay().getWidth();
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends the whole process, not just this screen.
				System.exit(0);
				
			}
		});
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QrCodeImageActivity.this, FistpageActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		// The amount, wallet type and mid come from preferences written by other screens; each is
		// "" when absent.
		SharedPreferences money_sp = getSharedPreferences("money", Context.MODE_PRIVATE);
		money = money_sp.getString("input_money", "");
		SharedPreferences wallet_sp = getSharedPreferences("wallet", Context.MODE_PRIVATE);
		walletType = wallet_sp.getString("walletType", "");
		SharedPreferences login_info_sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		mid = login_info_sp.getString("mid", "");
		if (asyncTask == null) {
			asyncTask = new QrcodeAsyncTask();
		}
		// The argument order must match the indexes that doInBackground reads: key, id, version,
		// date, mid, wallet type, amount.
		asyncTask.execute(encryptKey,appstoreId,apiVersion,txnDate,mid,walletType,money);
		
		tv_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCanQuery){
					// The "isquery" flag is stored as true before either branch runs.
					SharedPreferences sp = getSharedPreferences("isQuery", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putBoolean("isquery", true);
					editor.commit();
					if (isDealS) {
						SharedPreferences QrcodeInfo_sp = getSharedPreferences("QrcodeInfo", Context.MODE_PRIVATE);
						query_asyncTask = new QueryAsyncTask();
						// The order number comes from QrcodeInfo, written by the precreate reply;
						// "0" and "1" ask for a single query without looping.
						query_asyncTask.execute(encryptKey,appstoreId,apiVersion,txnDate,mid,QrcodeInfo_sp.getString("bizOrderNumber", ""),"0","1");
					} else {
						Intent intent = new Intent();
						intent.setClass(QrCodeImageActivity.this, DetailEndInfoActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(QrCodeImageActivity.this,getString(R.string.qrcode_f), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, the process is ended, as the back icon does.
		System.exit(0);
	}
	/**
	 * Encodes content as a UTF-8 QR matrix of width by height, turns each set module black and
	 * every other module white in a row-major int array, and copies that array into an RGB_565
	 * bitmap. It returns null when ZXing throws WriterException, so the ImageView is left empty.
	 * The only caller passes a square size; 864 × 864 needs 746,496 ints.
	 */
	private Bitmap createQRCode(String content,int width,int height)
	{ 
		BitMatrix matrix = null;
		QRCodeWriter writer = new QRCodeWriter(); 
		HashMap<EncodeHintType, String> map = new HashMap<>();
		map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		
		try { 
			matrix = writer.encode(content, BarcodeFormat.QR_CODE,width,height,map);
			int [] pixels = new int[width*height];
			for (int x = 0; x < height; x++){
				for(int y = 0; y < width; y++){ 
					if(matrix.get(x, y)){ 
						// Index x * width + y puts row x, column y into the flat array that
						// setPixels expects.
						pixels[x * width + y] = Color.BLACK;
					} 
					else 
					{ 
						pixels[x * width + y] = Color.WHITE;
					}
				} 
			}
			// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, and it is enough for pure
			// black and white.
			Bitmap bitmap = Bitmap.createBitmap(width,height,Config.RGB_565);
			bitmap.setPixels(pixels, 0, width, 0, 0, height, height);
			return bitmap;
		} catch (WriterException e) { 
			e.printStackTrace();
		}
		return null; 
	}
	private void initView() {
		image_qrcode = (ImageView) findViewById(R.id.image_qrcode);
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		tv_query = (TextView) findViewById(R.id.tv_query);
		title = (TextView) findViewById(R.id.title);
	}
	/**
	 * Posts the order request (appstoreId is sent as encryptId and the amount as srcAmt) and, on
	 * success, draws the code and starts polling.
	 */
	public class QrcodeAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			qrcode_dialog = DialogUtils.createDialogWithCancel(QrCodeImageActivity.this,getString(R.string.qrcode_message),asyncTask);
			qrcode_dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			JSONObject obj = new JSONObject();
			obj.put("encryptKey", params[0]);
			obj.put("encryptId", params[1]);
			obj.put("apiVersion", params[2]);
			obj.put("txnDate", params[3]);
			obj.put("mid", params[4]);
			obj.put("walletType", params[5]);
			obj.put("srcAmt", params[6]);
			
			
			
			// The body is serialized with fastjson; the returned string is parsed with org.json in
			// onPostExecute.
			return HttpsUtils.sendHttpsPost("https://pay-gateway.example/oss-transaction/general/precreate", com.alibaba.fastjson.JSON.toJSONString(obj));
		}
		@Override
		protected void onPostExecute(String result) {
			qrcode_dialog.dismiss();
			try {
				// Defaults to "" so that an error reply still overwrites QrcodeInfo with blanks
				// plus the message, clearing the previous order's number.
				String bizOrderNumber = "";
				String headingTxnId = "";
				String payAccount = "";
				String qrcode = "";
				String txnId = "";
				String txnStatus = "";
				String walletAPIVersion = "";
				String walletSerialNumber = "";
				// A missing code or message key throws JSONException and skips everything below,
				// including the preference write. "data" is read only when the code is "000000",
				// so an error reply without it still shows its message.
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				String code = jsonObject.getString("code");
				org.json.JSONObject data = jsonObject.optJSONObject("data");
				String message = jsonObject.getString("message");
				if ("000000".equals(code)) {
					bizOrderNumber = data.getString("bizOrderNumber");
					headingTxnId = data.getString("headingTxnId");
					payAccount = data.getString("payAccount");
					qrcode = data.getString("qrcode");
					txnId = data.getString("txnId");
					txnStatus = data.getString("txnStatus");
					walletAPIVersion = data.getString("walletAPIVersion");
					walletSerialNumber = data.getString("walletSerialNumber");
					Bitmap qrCode = createQRCode(qrcode, (int)(screen_width*0.8), (int)(screen_width*0.8));
					image_qrcode.setImageBitmap(qrCode);
					// Enables the query button only once a code is visible.
					isCanQuery = true;
					
					PollAsyncTask poll_asyncTask = new PollAsyncTask();
					// The same credentials and the new order number start the looping poll, using
					// isLoop "1" and loopTime "10".
					poll_asyncTask.execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber,isLoop,loopTime);
					
				} else {
					qrcode_alertDialog = DialogUtils.createAlertDialog(QrCodeImageActivity.this,message);
					qrcode_alertDialog.show();
				}
				// Runs for error codes too, so QrcodeInfo always reflects the latest reply that
				// parsed.
				SharedPreferences sp = getSharedPreferences("QrcodeInfo", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("bizOrderNumber", bizOrderNumber);
				editor.putString("headingTxnId", headingTxnId);
				editor.putString("payAccount", payAccount);
				editor.putString("qrcode", qrcode);
				editor.putString("txnId", txnId);
				editor.putString("txnStatus", txnStatus);
				editor.putString("walletAPIVersion", walletAPIVersion);
				editor.putString("walletSerialNumber", walletSerialNumber);
				editor.putString("message", message);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the same body shape as the query, with looping on. It has no dialog of its own, so it
	 * closes the precreate dialog if that is still open.
	 */
	public class PollAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			
			JSONObject obj = new JSONObject();
			obj.put("encryptKey", params[0]);
			obj.put("encryptId", params[1]);
			obj.put("apiVersion", params[2]);
			obj.put("txnDate", params[3]);
			obj.put("mid", params[4]);
			obj.put("bizOrderNumber", params[5]);
			obj.put("isLoop", params[6]);
			obj.put("loopTime", params[7]);
			
			return HttpsUtils.sendHttpsPost("https://pay-gateway.example/oss-transaction/general/asynchronous", com.alibaba.fastjson.JSON.toJSONString(obj));
		}
		@Override
		protected void onPostExecute(String result) {
			if (qrcode_dialog.isShowing()) {
				qrcode_dialog.dismiss();
			}
			// An empty reply cannot be parsed: fall back to a one-shot query before parsing.
			if (TextUtils.isEmpty(result)) {
				// Records that the poll failed, so a later tap on the query button queries again
				// instead of jumping to the detail screen.
				isDealS = true;
				SharedPreferences QrcodeInfo_sp = getSharedPreferences("QrcodeInfo", Context.MODE_PRIVATE);
				query_asyncTask = new QueryAsyncTask();
				query_asyncTask.execute(encryptKey,appstoreId,apiVersion,txnDate,mid,QrcodeInfo_sp.getString("bizOrderNumber", ""),"0","1");
				return;
			}
			try {
				String bizOrderNumber = "";
				String merchantName = "";
				String payAccount = "";
				String totalSrcAmt = "";
				String txnStatus = "";
				String txnType = "";
				String walletSerialNumber = "";
				String walletType = "";
				String amt = "";
				String desc = "";
				
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				String code = jsonObject.getString("code");
				// Unlike the other two tasks, a reply without a "data" object throws here, and
				// nothing is stored.
				org.json.JSONObject data = jsonObject.getJSONObject("data");
				String message = jsonObject.getString("message");
				if ("000000".equals(code)) {
					bizOrderNumber = data.getString("bizOrderNumber");
					merchantName = data.getString("merchantName");
					payAccount = data.getString("payAccount");
					totalSrcAmt = data.getString("totalSrcAmt");
					txnStatus = data.getString("txnStatus");
					txnType = data.getString("txnType");
					walletSerialNumber = data.getString("walletSerialNumber");
					walletType = data.getString("walletType");
					JSONArray jsonArray = data.getJSONArray("discountList");
					
					// Only the last discount entry survives: with two entries the second's amt and
					// desc are saved, and with an empty list both stay "".
					for (int i = 0; i < jsonArray.length(); i++) {
						org.json.JSONObject obj = jsonArray.getJSONObject(i);
						amt = obj.getString("amt");
						desc = obj.getString("desc");
					}
					
					// OrderInfo is written only for code "000000"; other codes leave the previous
					// order's details in place.
					SharedPreferences sp = getSharedPreferences("OrderInfo", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("bizOrderNumber", bizOrderNumber);
					editor.putString("merchantName", merchantName);
					editor.putString("payAccount", payAccount);
					editor.putString("totalSrcAmt", totalSrcAmt);
					editor.putString("txnStatus", txnStatus);
					editor.putString("txnType", txnType);
					editor.putString("walletSerialNumber", walletSerialNumber);
					editor.putString("walletType", walletType);
					editor.putString("amt", amt);
					editor.putString("desc", desc);
					editor.putString("message", message);
					editor.commit();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Does a single query for the stored order number behind its own cancelable dialog, then opens
	 * DetailEndInfoActivity.
	 */
	public class QueryAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			query_dialog = DialogUtils.createDialogWithCancel(QrCodeImageActivity.this,getString(R.string.query_message),query_asyncTask);
			query_dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			JSONObject obj = new JSONObject();
			obj.put("encryptKey", params[0]);
			obj.put("encryptId", params[1]);
			obj.put("apiVersion", params[2]);
			obj.put("txnDate", params[3]);
			obj.put("mid", params[4]);
			obj.put("bizOrderNumber", params[5]);
			obj.put("isLoop", params[6]);
			obj.put("loopTime", params[7]);
			
			return HttpsUtils.sendHttpsPost("https://pay-gateway.example/oss-transaction/general/asynchronous", com.alibaba.fastjson.JSON.toJSONString(obj));
		}
		@Override
		protected void onPostExecute(String result) {
			if (query_dialog.isShowing()) {
				query_dialog.dismiss();
			}
			try {
				String bizOrderNumber = "";
				String merchantName = "";
				String payAccount = "";
				String totalSrcAmt = "";
				String txnStatus = "";
				String txnType = "";
				String walletSerialNumber = "";
				String walletType = "";
				String amt = "";
				String desc = "";
				
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				String code = jsonObject.getString("code");
				// optJSONObject lets an error reply without "data" still reach the message and the
				// detail screen below.
				org.json.JSONObject data = jsonObject.optJSONObject("data");
				String message = jsonObject.getString("message");
				if ("000000".equals(code)) {
					bizOrderNumber = data.getString("bizOrderNumber");
					merchantName = data.getString("merchantName");
					payAccount = data.getString("payAccount");
					totalSrcAmt = data.getString("totalSrcAmt");
					txnStatus = data.getString("txnStatus");
					txnType = data.getString("txnType");
					walletSerialNumber = data.getString("walletSerialNumber");
					walletType = data.getString("walletType");
					JSONArray jsonArray = data.getJSONArray("discountList");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						org.json.JSONObject obj = jsonArray.getJSONObject(i);
						amt = obj.getString("amt");
						desc = obj.getString("desc");
					}
					
					SharedPreferences sp = getSharedPreferences("OrderInfo", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("bizOrderNumber", bizOrderNumber);
					editor.putString("merchantName", merchantName);
					editor.putString("payAccount", payAccount);
					editor.putString("totalSrcAmt", totalSrcAmt);
					editor.putString("txnStatus", txnStatus);
					editor.putString("txnType", txnType);
					editor.putString("walletSerialNumber", walletSerialNumber);
					editor.putString("walletType", walletType);
					editor.putString("amt", amt);
					editor.putString("desc", desc);
					editor.putString("message", message);
					editor.commit();
				}
				
				// This line runs only after the reply has parsed, so any parsed reply, success or
				// error, opens the detail screen; a JSONException skips it.
				if (result != null && result.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(QrCodeImageActivity.this, DetailEndInfoActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
