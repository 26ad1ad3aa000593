/*
 * Home screen that wires five views. Three of them open other screens of the app through explicit
 * intents. The other two hand fixed web addresses to whatever app handles ACTION_VIEW.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 首页
 *
 */
public class FistpageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fistpage);
		open(R.id.cashier, MainActivity.class);
		open(R.id.login_pwd, UpdateLoginPwdActivity.class);
		open(R.id.back_pwd, BackActivity.class);
		browse(R.id.xinyongka, URLInterface.XINYONGKA_URL);
		browse(R.id.daikuan, URLInterface.DAIKUAN_URL);
	}

	/**
	 * Each click starts a new instance of the target screen. This screen never calls finish(), so
	 * it stays below that screen and back returns to it.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FistpageActivity.this, screen);
				startActivity(intent);
			}
		});
	}

	/**
	 * Uri.parse does no checking, so the address is used as given. If no installed app can handle
	 * it, startActivity throws ActivityNotFoundException.
	 */
	private void browse(int id, final String url) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
