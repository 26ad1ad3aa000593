/*
 * Shows the outcome of a payment from values other screens left in SharedPreferences rather than
 * from intent extras. OrderInfo supplies the order fields, the wallet preferences supply a
 * fallback wallet type, and money with QrcodeInfo refill the fields for an unpaid order when the
 * isquery flag was already true. Before reading, onCreate stamps the current time into OrderInfo
 * and clears its repeat entry. A paid or cancelled result sets the flag to true, and later
 * openings of this screen read it.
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

public class DetailEndInfoActivity extends Activity
{
    private TextView tv_1,tv_3,tv_4,tv_5,tv_6,tv_7,tv_state;
    private TextView title;
    private ImageView icon;

    private LinearLayout ll_back,ll_home;
    private String bizOrderNumber="",merchantName="",totalSrcAmt="",txnStatus="",walletSerialNumber="",amt="",deal_time="",result="",walletType="";

    /**
     * Local copy of the isquery preference. The paid-or-cancelled branch sets it back to false, so
     * the refill block at the end of onCreate runs only for an unpaid result.
     */
    private Boolean isQuery=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        initView();
        title.setText(getString(R.string.deal_details));

        // deal_time is the moment this screen opens, not a time from the server. The pattern uses
        // a 24-hour clock, so 3 pm shows as 15:00:00.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        deal_time = format.format(date);
        // DetailLogActivity's state query writes 重打印 under repeat, so each opening of this screen
        // clears it and replaces the time. commit writes synchronously.
        SharedPreferences time_sp=getSharedPreferences("OrderInfo",MODE_PRIVATE);
        SharedPreferences.Editor time_editor=time_sp.edit();
        time_editor.putString("time",deal_time);
        time_editor.putString("repeat","");
        time_editor.commit();

        ll_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        ll_home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent();
                intent.setClass(DetailEndInfoActivity.this,FistpageActivity.class);
                startActivity(intent);
                finish();
            }
        });
          SharedPreferences sp= getSharedPreferences("OrderInfo",MODE_PRIVATE);
           bizOrderNumber=sp.getString("bizOrderNumber","");
           merchantName=sp.getString("merchantName","");
           totalSrcAmt=sp.getString("totalSrcAmt","");
           txnStatus=sp.getString("txnStatus","");
           walletSerialNumber=sp.getString("walletSerialNumber","");
           walletType=sp.getString("walletType","");
           amt=sp.getString("amt","");
        SharedPreferences is_query=getSharedPreferences("isQuery",MODE_PRIVATE);
        isQuery=is_query.getBoolean("isquery",false);
        //交易结果
        if("p".equals(txnStatus))
        {
            // p and any unknown or empty status all end as 未支付; only p also replaces amt with
            // 0.00.
            result="未支付";
            amt="0.00";
        }else if("c".equals(txnStatus)){
             result="已撤销";

        }else if("s".equals(txnStatus)){
             result="支付成功";
        }else{
             result="未支付";
        }
        //支付宝，微信，百度确定
        if("1".equals(walletType)){
            // Wallet types 1, 2 and 3 pick the icon; any other non-empty value leaves the layout's
            // own image.
            icon.setImageResource(R.mipmap.qudao_zhifubaox);
        }else if("2".equals(walletType)){
            icon.setImageResource(R.mipmap.qudao_weixinxx);
        }else if("3".equals(walletType)){
            icon.setImageResource(R.mipmap.qudao_baidux);
        }else if("".equals(walletType)){
            // An empty type in OrderInfo falls back to the wallet preferences, which use the same
            // three-way mapping.
            SharedPreferences sp2=getSharedPreferences("wallet",MODE_PRIVATE);
             walletType=sp2.getString("walletType","");
            if("1".equals(walletType)){
                icon.setImageResource(R.mipmap.qudao_zhifubaox);
            }else if("2".equals(walletType)){
                icon.setImageResource(R.mipmap.qudao_weixinxx);
            }else if("3".equals(walletType)){
                icon.setImageResource(R.mipmap.qudao_baidux);
            }
        }
        //赋值
        if("支付成功".equals(result)||"处理中".equals(result)||"已撤销".equals(result))
        {
            // 开关开
            SharedPreferences query_sp=getSharedPreferences("isQuery",MODE_PRIVATE);
            // Sets the stored flag for later openings, then the local copy is cleared so the
            // refill block below is skipped on this pass.
            SharedPreferences.Editor query_editor=query_sp.edit();
            query_editor.putBoolean("isquery",true);
            query_editor.commit();

        // The detail views are filled only for these results. An unpaid order keeps the layout's
        // text unless the refill block runs.
        tv_1.setText(bizOrderNumber);
        tv_3.setText(totalSrcAmt);
        tv_4.setText(amt);
        tv_5.setText(merchantName);
        tv_6.setText(deal_time);
        tv_7.setText(walletSerialNumber);
            isQuery=false;
        }

        tv_state.setText(result);


        // Reached only for 未支付 with a stored flag of true. It takes the amount from money and the
        // order number and serial from QrcodeInfo. result is not recomputed from the new
        // txnStatus, so the label stays 未支付.
        if(isQuery){
            SharedPreferences input_money = getSharedPreferences("money", MODE_PRIVATE);
            totalSrcAmt = input_money.getString("input_money", "");
            SharedPreferences qrcode_info=getSharedPreferences("QrcodeInfo",MODE_PRIVATE);
            bizOrderNumber=qrcode_info.getString("bizOrderNumber","");
            txnStatus=qrcode_info.getString("txnStatus","");
            walletSerialNumber=qrcode_info.getString("walletSerialNumber","");
            tv_1.setText(bizOrderNumber);
            tv_3.setText(totalSrcAmt);
            tv_6.setText(deal_time);
            tv_7.setText(walletSerialNumber);
            tv_state.setText(result);
        }
    }
    /**
     * Must follow setContentView, because findViewById searches the layout set there.
     */
    private void initView()
    {
        tv_1= (TextView) findViewById(R.id.tv_1);
        tv_3= (TextView) findViewById(R.id.tv_3);
        tv_4= (TextView) findViewById(R.id.tv_4);
        tv_5= (TextView) findViewById(R.id.tv_5);
        tv_6= (TextView) findViewById(R.id.tv_6);
        tv_7= (TextView) findViewById(R.id.tv_7);
        tv_state= (TextView) findViewById(R.id.tv_state);
        title= (TextView) findViewById(R.id.title);
        icon= (ImageView) findViewById(R.id.icon);

        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        ll_home= (LinearLayout) findViewById(R.id.ll_home);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
