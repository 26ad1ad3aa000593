/*
 * Lets the user change a password kept under key "back" in the private "backOrder" preferences.
 * onCreate reads the stored value, binds the views and wires three click handlers. The update
 * button checks the typed old password against the stored one. When the two new entries match and
 * are non-empty, it saves the new value and opens FistpageActivity. The other two handlers go back
 * or go to the home screen.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BackActivity extends Activity{
	private EditText oldpwd;
	private EditText newpwd;
	private EditText twonewpwd;
	private TextView update;
	private TextView title;
	private LinearLayout ll_back;
	private LinearLayout ll_home;
	
	private String old_pwd = "";
	private String new_pwd = "";
	private String two_new_pwd = "";
	private String login_pwd = "";
	private boolean isUpdate = false;
	private String msg = "";
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_updatepwd);
            
            //获取登录密码
            SharedPreferences backSp = getSharedPreferences("backOrder",
                    Context.MODE_PRIVATE);
            // If nothing has been saved yet, the old password must match "123123".
            login_pwd = backSp.getString("back", "123123");
            
            // Must run before the listeners are set below, since they use the fields it fills.
            initView();
            
            title.setText("修改撤单密码");
            
            update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					old_pwd = oldpwd.getText().toString();
					new_pwd = newpwd.getText().toString();
					two_new_pwd = twonewpwd.getText().toString();
					
					// The order of checks decides the message: a wrong old password gives the
					// old-password error even when the new entries also differ. Example: old
					// matches, new "a", confirm "b" gives the mismatch message.
					if (old_pwd.equals(login_pwd)) {
						if (new_pwd.equals(two_new_pwd) && new_pwd != null && new_pwd.length() > 0) {
							//保存密码
							isUpdate = true;
						}
						else
						{
							msg = "两次密码输入不同";
						}
						
					}
					else
					{
						msg = "原密码输入有误";
					}
					
					
					if (isUpdate) {
						// 存密码
						SharedPreferences sp = getSharedPreferences("backOrder",
		                        Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
		                editor.putString("back", new_pwd);
		                // commit writes synchronously, so the value is stored before the next
		                // screen starts.
		                editor.commit();
		                // 跳到主界面
		                Intent intent = new Intent();
		                intent.setClass(BackActivity.this, FistpageActivity.class);
		                startActivity(intent);
		                // finish removes this screen, so pressing back on the home screen does not
		                // return here.
		                finish();
		                
						Toast.makeText(BackActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					}
					else
					{
						// msg holds the text set by whichever check failed above.
						Toast.makeText(BackActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				}
			});
            
            ll_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//返回
					BackActivity.this.onBackPressed();
				}
			});
            
            ll_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//回主页
					Intent intent = new Intent();
					intent.setClass(BackActivity.this, FistpageActivity.class);
					startActivity(intent);
					finish();
				}
			});
      }
	 
	 @Override
     public void onBackPressed() {
             super.onBackPressed();
     }	 
	
	/**
	 * Looks up the views in activity_updatepwd; the casts assume each id has that widget type.
	 */
	private void initView()
	{
		oldpwd = (EditText)findViewById(R.id.oldpwd);
		newpwd = (EditText)findViewById(R.id.newpwd);
		twonewpwd = (EditText)findViewById(R.id.twonewpwd);
		update = (TextView)findViewById(R.id.update);
		title = (TextView)findViewById(R.id.title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		
	}
}
