/*
 * Shows the details of a scanned payment read from the "ScanInfo" preferences and records it as
 * the latest order in the "OrderInfo" preferences. onCreate binds the views through initView and
 * sets the back and home buttons to open MainActivity or FistpageActivity and close this screen.
 * It then picks the status text and wallet icon and saves the order record before filling the text
 * views. The time shown and saved is the moment this screen opens, not a value read from storage.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanInfoActivity extends Activity {

	/**
	 * tv_1 to tv_7 show, in order, order number, pay account, source amount, amt, merchant name,
	 * time and wallet serial number.
	 */
	private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_state,title;
	private ImageView icon;
	/**
	 * Status text for tv_state; it stays empty when txnStatus holds a code not matched below.
	 */
	private String message="";
	private String deal_time="";
	private LinearLayout ll_back,ll_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		// Must run before the title, listeners and setText calls, since the view fields are null
		// until bound.
		initView();
		title.setText(getString(R.string.deal_details));
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanInfoActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		ll_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanInfoActivity.this,FistpageActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		SharedPreferences scan_info_sp = getSharedPreferences("ScanInfo", MODE_PRIVATE);
		String bizOrderNumber = scan_info_sp.getString("bizOrderNumber", "");
		String merchantName = scan_info_sp.getString("merchantName", "");
		String payAccount = scan_info_sp.getString("payAccount", "");
		String totalSrcAmt = scan_info_sp.getString("totalSrcAmt", "");
		String txnStatus = scan_info_sp.getString("txnStatus", "");
		String walletSerialNumber = scan_info_sp.getString("walletSerialNumber", "");
		String walletType = scan_info_sp.getString("walletType", "");
		String amt = scan_info_sp.getString("amt", "");
		// Status codes "p", "c" and "s" map to string resources; an empty status falls back to a
		// "message" saved in the same preferences.
		if("p".equals(txnStatus)){
			message = getString(R.string.deal_message_in);
		}else if("c".equals(txnStatus)){
			message = getString(R.string.deal_message_c);
		}else if("s".equals(txnStatus)){
			message = getString(R.string.deal_message_s);
		}else if("".equals(txnStatus)){
			message = scan_info_sp.getString("message", "");
		}
		// walletType "1", "2" or "3" selects one of three icons; any other non-empty value keeps
		// the layout's default image.
		if("1".equals(walletType)){
			icon.setImageResource(R.mipmap.qudao_zhifubaox);
		}else if("2".equals(walletType)){
			icon.setImageResource(R.mipmap.qudao_weixinxx);
		}else if("3".equals(walletType)){
			icon.setImageResource(R.mipmap.qudao_baidux);
		}else if("".equals(walletType)){
			// With no wallet type in the scan record, the value in the "wallet" preferences is
			// mapped the same way.
			SharedPreferences sharedPreferences = getSharedPreferences("wallet", MODE_PRIVATE);
			String walletType_no = sharedPreferences.getString("walletType", "");
			if("1".equals(walletType_no)){
				icon.setImageResource(R.mipmap.qudao_zhifubaox);
			}else if("2".equals(walletType_no)){
				icon.setImageResource(R.mipmap.qudao_weixinxx);
			}else if("3".equals(walletType_no)){
				icon.setImageResource(R.mipmap.qudao_baidux);
			}
		}
		//保存订单详情
		Date date=new Date();  
		// Four-digit year, month, day, then a 24-hour clock, formatted in the device's default
		// time zone.
		SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
		deal_time=format.format(date);
		// Overwrites the previous entry, so only the latest order is kept; walletType is stored as
		// read from ScanInfo, empty or not.
		SharedPreferences order_info_sp = getSharedPreferences("OrderInfo", MODE_PRIVATE);
		SharedPreferences.Editor order_info_editor = order_info_sp.edit();
		
		order_info_editor.putString("bizOrderNumber", bizOrderNumber);
		order_info_editor.putString("merchantName", merchantName);
		order_info_editor.putString("amt", amt);
		order_info_editor.putString("walletSerialNumber", walletSerialNumber);
		order_info_editor.putString("walletType", walletType);
		order_info_editor.putString("time", deal_time);
		// "repeat" is reset to empty for each new order.
		order_info_editor.putString("repeat", "");
		// commit writes synchronously, so the record is saved before the views are filled.
		order_info_editor.commit();
		
		tv_1.setText(bizOrderNumber);
		tv_2.setText(payAccount);
		tv_3.setText(totalSrcAmt);
		tv_4.setText(amt);
		tv_5.setText(merchantName);
		tv_6.setText(deal_time);
		tv_7.setText(walletSerialNumber);
		tv_state.setText(message);
		
		if("s".equals(txnStatus)){
			message = getString(R.string.deal_message_s);
		}
	}

	/**
	 * Binds every view field from activity_detail_info.
	 */
	private void initView() {
		tv_1=(TextView) findViewById(R.id.tv_1);
		tv_2=(TextView) findViewById(R.id.tv_2);
		tv_3=(TextView) findViewById(R.id.tv_3);
		tv_4=(TextView) findViewById(R.id.tv_4);
		tv_5=(TextView) findViewById(R.id.tv_5);
		tv_6=(TextView) findViewById(R.id.tv_6);
		tv_7=(TextView) findViewById(R.id.tv_7);
		tv_state=(TextView) findViewById(R.id.tv_state);
		title=(TextView) findViewById(R.id.title);
		icon=(ImageView) findViewById(R.id.icon);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_home=(LinearLayout) findViewById(R.id.ll_home);
	}

}
