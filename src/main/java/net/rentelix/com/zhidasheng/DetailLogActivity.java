/*
 * Shows one order's details and lets an operator re-query, refund or cancel it through HTTPS POST
 * requests. onCreate reads the credentials from common_params and the operator id and order number
 * from login_info. It then picks one of three layouts from the deal_state extra, wires the buttons
 * for that layout and starts DetailAsyncTask to fill the views. Refund and cancel first go through
 * the askBackPwd prompt. Each AsyncTask shows a progress dialog, posts a fastjson body off the UI
 * thread and parses the reply with org.json on the UI thread. DetailAsyncTask stores a summed
 * amount in srcAmt_count, and the refund button sends that amount.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailLogActivity extends Activity
{

    /**
     * i_query exists only in the running-order layout and state_query only in the paid layout. The
     * tv_ fields are looked up in whichever layout onCreate chose.
     */
    private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_8,tv_9,tv_10,i_query,state_query;
    private TextView title;
    private ImageView back,home;

    private String deal_state="";
    private String mid="",bizOrderNumber="";

    /**
     * Shared by the detail and state-query tasks. startDialog replaces it, and each of their
     * onPostExecute calls dismisses whatever it holds at that moment.
     */
    private AlertDialog dialog;
    /**
     * Set by refundStartDialog and revokeStartDialog, and dismissed when the matching task
     * finishes.
     */
    AlertDialog refundDialog,revokeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each value falls back to "" when its key was never stored. They are final so that the
        // click handlers below can capture them.
        SharedPreferences sp1 = getSharedPreferences("common_params", MODE_PRIVATE);
        final String encryptKey = sp1.getString("encryptKey", "");//秘钥
        final String appstoreId = sp1.getString("appstoreId", "");//接入商编号
        final String apiVersion = sp1.getString("apiVersion", "");//api版本
        final String txnDate = sp1.getString("txnDate", "");//系统当前日期
        SharedPreferences login_sp = getSharedPreferences("login_info", MODE_PRIVATE);
        mid = login_sp.getString("mid", "");//操作员登录id

        // The order number comes from login_info, not from the intent, so every task here acts on
        // that stored order.
        bizOrderNumber = login_sp.getString("bizOrderNumber", "");
        // A missing extra gives null, which matches none of the three branches below.
        deal_state=getIntent().getStringExtra("deal_state");

        //0.正在进行的异步订单;1.成功订单; 9.失败订单
        if("0".equals(deal_state))//异步
        {
            // Running orders get a re-query button and a revoke button, and the revoke button is
            // guarded by the password prompt.
            setContentView(R.layout.activity_detaillog_i);
            initView();
            i_query= (TextView) findViewById(R.id.i_query);
            i_query.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The argument order is what every task reads by index: key, store id, api
                    // version, date, mid, order number. The store id goes out as "encryptId".
                    new StateQueryAsyncTask().execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber);
                }
            });
            findViewById(R.id.revoke).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    askBackPwd(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new RevokeAsyncTask().execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber);
                        }
                    });
                }
            });
        }else if("1".equals(deal_state)){
            // Paid orders get a re-query button and a refund button, and the refund button is
            // guarded by the password prompt.
            setContentView(R.layout.activity_detaillog_s);
            initView();
            state_query= (TextView) findViewById(R.id.state_query);
            state_query.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new StateQueryAsyncTask().execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber);
                }
            });
            findViewById(R.id.refund).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    askBackPwd(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //退款金额为订单详情查询所存的累计金额
                            String srcAmt = getSharedPreferences("srcAmt_count", MODE_PRIVATE).getString("srcAmt", "");
                            // srcAmt is read when the password is accepted, so it is the total the
                            // last DetailAsyncTask stored, or "" if nothing was stored yet.
                            new RefundAsyncTask().execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber,srcAmt);
                        }
                    });
                }
            });
        }else if("9".equals(deal_state))
        {
            // Failed orders only show their details and get no extra buttons.
            setContentView(R.layout.activity_detaillog_f);
            initView();
        }
        // Relies on initView having run in one of the three branches above.
        title.setText("订单详情");
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens FistpageActivity and finishes this screen, so back does not return here.
                Intent intent=new Intent();
                intent.setClass(DetailLogActivity.this,FistpageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //开启子线程执行操作
        // Runs for every deal_state, independent of the re-query buttons.
        new DetailAsyncTask().execute(encryptKey,appstoreId,apiVersion,txnDate,mid,bizOrderNumber);
    }

    private void initView()
    {
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        home = (ImageView) findViewById(R.id.home);

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        tv_9 = (TextView) findViewById(R.id.tv_9);
        tv_10 = (TextView) findViewById(R.id.tv_10);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    //撤单密码（BackActivity 所设）正确时才执行退款或撤销
    private void askBackPwd(final Runnable task)
    {
        // Masked input; its text is read only when OK is tapped.
        final EditText pwd = new EditText(this);
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle("请输入撤单密码")
                .setView(pwd)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The stored password is read at tap time. A mismatch shows a toast and
                        // the task does not run, and Cancel only closes the dialog.
                        String back = getSharedPreferences("backOrder", MODE_PRIVATE).getString("back", "123123");
                        if (back.equals(pwd.getText().toString()))
                        {
                            task.run();
                        }else {
                            Toast.makeText(DetailLogActivity.this, "撤单密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }
    private void startDialog(){
        // Has no buttons, so it stays up until the task's onPostExecute dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("订单详情")
                .setMessage("请稍后，正在查询")
                .setIcon(R.mipmap.ic_launcher);
        dialog = builder.create();
        dialog.show();
    }
    private void refundStartDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("退款详情")
                .setMessage("请稍后，正在退款")
                .setIcon(R.mipmap.ic_launcher);
        refundDialog = builder.create();
        refundDialog.show();
    }
    private void revokeStartDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("撤销订单")
                .setMessage("请稍后，正在撤销订单")
                .setIcon(R.mipmap.ic_launcher);
        revokeDialog = builder.create();
        revokeDialog.show();
    }
    //主线程调用查询
    public class DetailAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            //开启对话框
            startDialog();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on a worker thread. The fastjson body is serialized to a string, and the raw
            // reply goes to onPostExecute unparsed.
            String path = "https://payment.example/oss-transaction/general/getHeadingTxnDetailByBizOrderNumber";
            JSONObject obj = new JSONObject();
            obj.put("encryptKey", params[0]);
            obj.put("encryptId", params[1]);
            obj.put("apiVersion",params[2]);
            obj.put("txnDate", params[3]);
            obj.put("mid", params[4]);
            obj.put("bizOrderNumber", params[5]);
            return HttpsUtils.sendHttpsPost(path, JSON.toJSONString(obj));

        }

        @Override
        protected void onPostExecute(String result)
        {

            //对话框关闭
            dialog.dismiss();
            // The progress dialog is dismissed before parsing starts, so it closes even when the
            // reply cannot be parsed.
            org.json.JSONObject jsonObject=null;
            org.json.JSONObject data=null;
            try
            {
               String showBizOrderNumber="";
               String createdDateStr="";
               String state="";
               String  totalSrcAmt="";
               String txnType="";
               String walletType="";

               // Starts at "0" so the first BigDecimal add has a base. With no type "1" entries,
               // the stored total is "0".
               String srcAmt_count="0";//累计金额
               String refundFlag = null;
               String status = null;
               String payAccount;
               String order_state="";
               // A reply that is not JSON throws JSONException here. The catch below only logs it,
               // so no view, preference or toast changes.
               jsonObject = new org.json.JSONObject(result);
                String code = jsonObject.getString("code");
                // data and txnList are read whatever the code is. A reply without data counts as
                // an empty txnList, so the views are cleared and the message is still shown.
                data=jsonObject.optJSONObject("data");
                   if(code.equals("000000"))
                    {
                        // getString throws JSONException when any of these keys is missing, which
                        // skips every update below.
                        createdDateStr=data.getString("createdDateStr");//交易时间
                        state=data.getString("state");
                        totalSrcAmt=data.getString("totalSrcAmt");//金额
                        refundFlag=data.getString("refundFlag");

                    }
                JSONArray jsonArray=data==null?new JSONArray():data.getJSONArray("txnList");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        org.json.JSONObject obj=jsonArray.getJSONObject(i);
                         // Display fields come from the last type "1" entry, while srcAmt is
                         // summed over all such entries. A type "3" entry anywhere marks the order
                         // as refunded, and other types are ignored.
                         txnType=obj.getString("txnType");//类型
                             if("1".equals(txnType))//1.订单
                             {
                                 showBizOrderNumber=obj.getString("showBizOrderNumber");
                                 status=obj.getString("status");
                                 walletType=obj.getString("walletType");
                                   String srcAmt=obj.getString("srcAmt");
                                  payAccount=obj.getString("payAccount");

                                 // Sum of srcAmt over type "1" entries, done in BigDecimal so
                                 // the amount stays exact. For example, "10.00" then "5.5"
                                 // gives "10.00" then "15.50". A non-numeric srcAmt throws
                                 // NumberFormatException, which is not a JSONException.
                                 srcAmt_count= new BigDecimal(srcAmt).add(new BigDecimal(srcAmt_count)).toPlainString();
                             }else if("3".equals(txnType))//3.退款
                             {
                                  order_state="1";//退款成功
                             }


                    }
                String message=jsonObject.getString("message");

                // tv_2 and tv_3 are cleared on each successful parse; no reply field is used for
                // them.
                tv_1.setText(showBizOrderNumber);//订单号
                tv_2.setText("");//微信,支付宝退款编号

                tv_3.setText("");//优惠金额
                tv_4.setText(totalSrcAmt);//折后金额
                // tv_5 shows the total when txnList holds a type "3" entry anywhere, and is ""
                // otherwise.
                if("1".equals(order_state))
                {
                    tv_5.setText(srcAmt_count);//退款金额
                }else {
                    tv_5.setText("");
                }

                // Saved whether or not a refund entry exists, so the refund button sends the full
                // paid total.
                SharedPreferences srcAmt_count_sp=getSharedPreferences("srcAmt_count",MODE_PRIVATE);
                SharedPreferences.Editor editor=srcAmt_count_sp.edit();
                editor.putString("srcAmt",srcAmt_count);
                editor.commit();

                // Other wallet types leave tv_6 as it was.
                if("1".equals(walletType)){
                    tv_6.setText("支付宝支付");
                }else if("2".equals(walletType))
                {
                    tv_6.setText("微信支付");
                }else if("3".equals(walletType))
                {
                    tv_6.setText("百度钱包支付");
                }
                tv_8.setText(createdDateStr);//交易时间
                tv_9.setText("");//买家账号
                    // State "1" with a type "3" entry shows 退款成功, and without one shows 支付成功.
                    // States "0" and "9" ignore the refund mark, and any other state leaves tv_10
                    // unchanged.
                    if("0".equals(state))
                    {
                        tv_10.setText("未支付");//交易状态
                    }else if("1".equals(state)&&!"1".equals(order_state))
                    {
                        tv_10.setText("支付成功");
                    }else if("9".equals(state)){
                        tv_10.setText("撤销");
                    }else if("1".equals(state)&&"1".equals(order_state))
                    {
                        tv_10.setText("退款成功");//交易状态
                    }

                // The server message is shown for every code, whether or not the call succeeded.
                Toast.makeText(DetailLogActivity.this,message,Toast.LENGTH_SHORT).show();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    //再次获取订单信息
    public class StateQueryAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            startDialog();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Sends the same six fields as the detail request, to the asynchronous query endpoint.
            String path = "https://payment.example/oss-transaction/general/asynchronous";
            JSONObject obj = new JSONObject();
            obj.put("encryptKey", params[0]);
            obj.put("encryptId", params[1]);
            obj.put("apiVersion",params[2]);
            obj.put("txnDate", params[3]);
            obj.put("mid", params[4]);
            obj.put("bizOrderNumber", params[5]);
            return HttpsUtils.sendHttpsPost(path, JSON.toJSONString(obj));
        }

        @Override
        protected void onPostExecute(String result)
        {
            dialog.dismiss();

            org.json.JSONObject jsonObject=null;
            org.json.JSONObject data=null;
            org.json.JSONObject discount=null;
            JSONArray jsonArray=null;
            String code;
            try
            {
                String bizOrderNumber="";
                String amt="";
                String merchantName="";
                String txnStatus="";
                String walletSerialNumber="";
                String walletType="";

                jsonObject = new org.json.JSONObject(result);
                 code = jsonObject.getString("code");
                    // Fields are filled only on success. Otherwise txnStatus stays "", and the
                    // dialog shows only the message as its title.
                    if(code.equals("000000"))
                {
                    data=jsonObject.getJSONObject("data");
                    bizOrderNumber=data.getString("bizOrderNumber");
                    jsonArray=data.getJSONArray("discountList");
                            // amt ends as the amt of the last discount entry, or "" when
                            // discountList is empty.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                discount=jsonArray.getJSONObject(i);
                                amt=discount.getString("amt");
                            }

                    merchantName=data.getString("merchantName");
                    walletSerialNumber=data.getString("walletSerialNumber");
                    walletType=data.getString("walletType");
                    txnStatus=data.getString("txnStatus");

                }
                String message=jsonObject.getString("message");
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailLogActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(message);
                if("p".equals(txnStatus))
                {
                    builder.setMessage("订单未支付");
                }else if("c".equals(txnStatus))
                {
                    builder.setMessage("订单已撤销");
                }else if("s".equals(txnStatus))
                {
                    builder.setMessage("订单支付成功");

                    // Only status s writes OrderInfo, which DetailEndInfoActivity displays. time
                    // copies the transaction time that DetailAsyncTask put in tv_8, and repeat is
                    // set to 重打印. DetailEndInfoActivity replaces both when it opens.
                    SharedPreferences sp=getSharedPreferences("OrderInfo",MODE_PRIVATE);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("bizOrderNumber",bizOrderNumber);
                    editor.putString("amt",amt);//优惠金额
                    editor.putString("merchantName",merchantName);
                    editor.putString("walletSerialNumber",walletSerialNumber);//流水号
                    editor.putString("walletType",walletType);//支付类型
                    editor.putString("txnStatus",txnStatus);
                    editor.putString("time",tv_8.getText().toString());
                    editor.putString("repeat","重打印");
                    editor.commit();
                }
                // The empty handler still closes the dialog, because AlertDialog buttons dismiss
                // it by default.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                builder.create().show();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    //退款的异步任务
    public class RefundAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            refundStartDialog();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Adds srcAmt as a seventh field. params[6] is the total read from srcAmt_count when
            // the refund was confirmed.
            String path = "https://payment.example/oss-transaction/general/refund";
            JSONObject obj = new JSONObject();
            obj.put("encryptKey", params[0]);
            obj.put("encryptId", params[1]);
            obj.put("apiVersion",params[2]);
            obj.put("txnDate", params[3]);
            obj.put("mid", params[4]);
            obj.put("bizOrderNumber", params[5]);
            obj.put("srcAmt", params[6]);
            return HttpsUtils.sendHttpsPost(path, JSON.toJSONString(obj));
        }

        @Override
        protected void onPostExecute(String result)
        {
            refundDialog.dismiss();
            org.json.JSONObject jsonObject=null;
            org.json.JSONObject data=null;
            String code;
            try
            {
                String payAccount="";
                String walletSerialNumber="";
                jsonObject = new org.json.JSONObject(result);
                code = jsonObject.getString("code");
                // data is read only on success, so a failure without it still shows the dialog.
                data=jsonObject.optJSONObject("data");
                if(code.equals("000000"))
                {
                    // Read only on success. On failure both stay "", so the dialog shows the
                    // labels with empty values.
                    payAccount=data.getString("payAccount");
                    walletSerialNumber=data.getString("walletSerialNumber");
                }
                    String message=jsonObject.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailLogActivity.this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(message);
                    builder.setMessage("买家账号:"+payAccount+"\n订单流水号:"+walletSerialNumber);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    builder.create().show();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    //撤销的异步任务
    public class RevokeAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            revokeStartDialog();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Sends the same six fields as the detail request, to the cancel endpoint.
            String path = "https://payment.example/oss-transaction/general/cancel";
            JSONObject obj = new JSONObject();
            obj.put("encryptKey", params[0]);
            obj.put("encryptId", params[1]);
            obj.put("apiVersion",params[2]);
            obj.put("txnDate", params[3]);
            obj.put("mid", params[4]);
            obj.put("bizOrderNumber", params[5]);
            return HttpsUtils.sendHttpsPost(path, JSON.toJSONString(obj));
        }

        @Override
        protected void onPostExecute(String result)
        {
            revokeDialog.dismiss();
            org.json.JSONObject jsonObject=null;

            String code;
            try
            {
                jsonObject = new org.json.JSONObject(result);
                code = jsonObject.getString("code");
                // The result is discarded, and a reply without data still reaches the message
                // dialog.
                jsonObject.optJSONObject("data");

                if(code.equals("000000"))
                {
                }
                    // The server message is the dialog body for every code, and no view is
                    // refreshed afterwards.
                    String message=jsonObject.getString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailLogActivity.this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("撤销订单");
                    builder.setMessage(message);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    builder.create().show();

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
