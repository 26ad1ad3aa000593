/*
 * Shows a merchant's transaction list from a remote service, filtered by a date range, an order
 * number, a state and a wallet type, and fetched in pages. Spinner choices become codes that are
 * written to the "adapter_info" preferences. The query button and the scroll-paging listener both
 * read those codes back from preferences rather than from fields. Dates are typed into dialogs,
 * checked, shown as yyyyMMdd in tv_start and tv_end, and reformatted to yyyy-MM-dd for the
 * request. QueryListAsyncTask posts the request off the main thread, appends parsed rows to
 * total_list, which the list adapter shares, and sets the flags that decide whether reaching the
 * end of the list refetches a larger page.
 */
package net.rentelix.com.zhidasheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DealLogActivity extends Activity {

    /**
     * Today's date parts, set once in onCreate, with month and day padded to two digits; they seed
     * both date views.
     */
    private String current_year;
    private String current_month;
    private String current_day;

    private TextView tv_start, tv_end;
    private TextView deal_tv_query;
    private TextView title;
    private EditText ordernum;
    private ListView listview;
    private Spinner state;
    /**
     * Overwritten by the state spinner with a code; the request itself uses the copy stored in
     * preferences, not this field.
     */
    private String deal_state = "处理中";
    private Spinner type;
    /**
     * Set to 1 through 5 from the type spinner position and also stored in preferences, which is
     * the copy the request reads.
     */
    private int deal_type = 0;

    /**
     * Created anew by startDialog for every request and dismissed in onPostExecute.
     */
    private ProgressDialog dialog;

    /**
     * Filled in onCreate. Both date dialogs read its year as the upper limit for typed input, so
     * it must exist before either dialog can open.
     */
    private Calendar mCalendar;
    /**
     * Rebound each time a date dialog opens; the OK handlers read whichever dialog's fields were
     * bound last.
     */
    private EditText et_year;
    private EditText et_month;
    private EditText et_day;

    private LinearLayout ll_back;
    private LinearLayout ll_home;
    private QueryAdapter mAdapter;
    /**
     * Merchant id from the "login_info" preferences, or "" when none is stored; sent with every
     * request.
     */
    private String mid = "";
    /**
     * Rows asked for per request. Starts at 10 and grows by preCount on each paging pass; the
     * query button sends its current value as is.
     */
    private int pageSize = 10;
    /**
     * Step that a paging pass adds to pageSize, set from the row count of the latest response.
     */
    private int preCount = 10;
    /**
     * Backing list shared with mAdapter. It is cleared before each request and filled in
     * onPostExecute, so the adapter always shows this same instance.
     */
    private List<QueryBean> total_list = new ArrayList<>();

    /**
     * These four values are loaded from "common_params" only when the query button is pressed; a
     * paging pass reuses whatever the last press loaded.
     */
    private String encryptKey = "";    //交易秘钥
    private String appstoreId = "";    //公众号唯一id
    private String apiVersion = "";     //接口版本号
    private String txnDate = "";      //交易日期
    /**
     * True when the latest response had a row count that is a multiple of ten; paging runs only
     * while it is true.
     */
    private Boolean isUpdate = false;
    /**
     * True while the last row of the list is visible; updated on every scroll callback.
     */
    private boolean isDivPage;

    /**
     * The most recently started task, kept so that the progress dialog's cancel button can stop
     * it.
     */
    private QueryListAsyncTask asyncTask;


    /**
     * Binds views, reads mid, and then wires each listener. initView must run first because every
     * later step touches the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        initView();

        title.setText(getString(R.string.query_bill));

        SharedPreferences sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        mid = sp.getString("mid", "");


        // Created once over total_list, so later clears and additions show through
        // notifyDataSetChanged without a new adapter.
        mAdapter = new QueryAdapter(total_list, this);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {


                // Runs on any scroll-state change while the last row is visible, but only if the
                // previous response was full. Example: ten rows arrive, so isUpdate is true and
                // preCount is 10. Scrolling to the bottom clears the list, raises pageSize to 20
                // and asks for 20 rows, so the whole list is reloaded rather than appended to.
                if (isDivPage && isUpdate) {
                    total_list.clear();
                    //清空列表后按更大的页数重新查询
                    isDivPage = false;
                    pageSize += preCount;
                    String bizOrder_str = "";
                    if (!TextUtils.isEmpty(ordernum.getText().toString())) {
                        bizOrder_str = ordernum.getText().toString();
                    }

                    SharedPreferences sp3 = getSharedPreferences("adapter_info", Context.MODE_PRIVATE);
                    // Filters come from preferences, the same source the query button uses, so the
                    // refetch repeats the last chosen state and type.
                    String deal_state = sp3.getString("deal_state", "");
                    String deal_type = sp3.getString("deal_type", "");
                    String tv_start = DealLogActivity.this.tv_start.getText().toString();
                    String tv_end = DealLogActivity.this.tv_end.getText().toString();
                    // The views hold yyyyMMdd, so fixed substrings give yyyy-MM-dd: characters 0
                    // to 4 are the year, 4 to 6 the month and 6 to 8 the day.
                    String beginDate = tv_start.substring(0, 4) + "-" + tv_start.substring(4, 6) + "-" + tv_start.substring(6, 8);
                    String endDate = tv_end.substring(0, 4) + "-" + tv_end.substring(4, 6) + "-" + tv_end.substring(6, 8);

                    asyncTask = new QueryListAsyncTask();
                    // The eleven arguments are positional and must stay in the order
                    // doInBackground reads them.
                    asyncTask.execute(encryptKey, appstoreId, apiVersion, txnDate, mid, pageSize + "", beginDate, endDate, bizOrder_str,
                            deal_state, deal_type);
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row. An empty list also gives true,
                // since 0 plus 0 equals 0.
                isDivPage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation buttons start another screen and finish this one, so going back
                // from there does not return to this screen.
                Intent intent = new Intent();
                intent.setClass(DealLogActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DealLogActivity.this, FistpageActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 数据适配器(订单状态状态)
        stateAdapter();

        // 绑定事件
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The label text is read first but replaced by a code for each of the three
                // positions. Following the order stateAdapter lists the labels, position 0 sends
                // "0", position 1 sends "1" and position 2 sends "9".
                ArrayAdapter<String> adapter1 = (ArrayAdapter<String>) parent
                        .getAdapter();
                // 得到下拉框所选项的内容
                deal_state = adapter1.getItem(position);
                if (position == 0) {
                    deal_state = "0";
                } else if (position == 1) {
                    deal_state = "1";
                } else if (position == 2) {
                    deal_state = "9";
                }
                // commit writes synchronously, so a query started right after a selection sees the
                // new value.
                SharedPreferences sp3 = getSharedPreferences("adapter_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit3 = sp3.edit();
                edit3.putString("deal_state", deal_state);
                edit3.commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 数据适配器(钱包类型)
        typeAdapter();

        // 绑定事件
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each position maps to the number one above it, following the order typeAdapter
                // lists the labels; for example, the fourth entry, at position 3, sends 4.
                if (position == 0) {

                    deal_type = 1;
                } else if (position == 1) {

                    deal_type = 2;
                } else if (position == 2) {

                    deal_type = 3;
                } else if (position == 3) {

                    deal_type = 4;
                } else if (position == 4) {
                    //再向服务器中传QQ钱包
                    deal_type = 5;
                }

                // Stored as a string because the request passes every field as a string.
                SharedPreferences sp2 = getSharedPreferences("adapter_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = sp2.edit();
                edit2.putString("deal_type", deal_type + "");
                edit2.commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // 获取当前日期并显示
        mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the plus one before padding.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);

        current_year = String.valueOf(year);
        current_month = "";
        current_day = "";
        // Padding keeps both views at eight characters, which the substring and parseInt steps in
        // the click and scroll handlers rely on.
        if (month + 1 < 10) {

            current_month = "0" + (month + 1);
        } else {
            current_month = String.valueOf(month + 1);
        }
        if (day < 10) {
            current_day = "0" + day;
        } else {
            current_day = String.valueOf(day);
        }
        tv_start.setText(current_year + current_month + current_day);
        tv_end.setText(current_year + current_month + current_day);


        // Also records today's date under "tv_start" and "tv_end" in "adapter_info", next to the
        // spinner codes.
        SharedPreferences sp1 = getSharedPreferences("adapter_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = sp1.edit();
        edit1.putString("tv_end", current_year + current_month + current_day);
        edit1.putString("tv_start", current_year + current_month + current_day);
        edit1.commit();

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputStartDate();
            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                inputEndDate();
            }
        });

        deal_tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means that the new response replaces the old rows instead of
                // being added after them.
                total_list.clear();
                // Service parameters are re-read on every press, which also refreshes the fields
                // that paging reuses.
                SharedPreferences sp1 = getSharedPreferences("common_params", Context.MODE_PRIVATE);
                encryptKey = sp1.getString("encryptKey", "");
                appstoreId = sp1.getString("appstoreId", "");
                apiVersion = sp1.getString("apiVersion", "");
                txnDate = sp1.getString("txnDate", "");

                String bizOrder_str = "";
                if (!TextUtils.isEmpty(ordernum.getText().toString())) {
                    bizOrder_str = ordernum.getText().toString();
                }

                SharedPreferences sp = getSharedPreferences("adapter_info", Context.MODE_PRIVATE);
                String deal_state = sp.getString("deal_state", "");
                String deal_type = sp.getString("deal_type", "");
                String tv_start = DealLogActivity.this.tv_start.getText().toString();
                String tv_end = DealLogActivity.this.tv_end.getText().toString();
                String beginDate = tv_start.substring(0, 4) + "-" + tv_start.substring(4, 6) + "-" + tv_start.substring(6, 8);
                String endDate = tv_end.substring(0, 4) + "-" + tv_end.substring(4, 6) + "-" + tv_end.substring(6, 8);
                // Both strings are eight-digit yyyyMMdd, so numeric order matches date order. An
                // end date before the start date shows the toast and sends nothing.
                if (Integer.parseInt(tv_start) <= Integer.parseInt(tv_end)) {
                    // A new task is made each time because an AsyncTask instance can be executed
                    // only once.
                    asyncTask = new QueryListAsyncTask();
                    asyncTask.execute(encryptKey, appstoreId, apiVersion, txnDate, mid, pageSize + "", beginDate, endDate, bizOrder_str,
                            deal_state, deal_type);
                } else {
                    Toast.makeText(DealLogActivity.this, "查询日期有误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Opens a dialog for the end date. On OK it checks the three fields and, if they pass, writes
     * the padded values to the "EndDate" preferences and to tv_end as yyyyMMdd. Cancel leaves
     * tv_end unchanged.
     */
    private void inputEndDate() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.startdate, null);
        et_year = (EditText) view.findViewById(R.id.et_year);
        et_month = (EditText) view.findViewById(R.id.et_month);
        et_day = (EditText) view.findViewById(R.id.et_day);

        final int curr_year = mCalendar.get(Calendar.YEAR);
        // Pre-fills the year with the current year, the latest the check accepts.
        et_year.setText("" + curr_year);

        AlertDialog.Builder builder = new AlertDialog.Builder(DealLogActivity.this)
                .setTitle("结束日期")
                .setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are trimmed so that surrounding spaces do not count toward the
                        // length limits below.
                        String year = et_year.getText().toString().trim();

                        String month = et_month.getText().toString().trim();

                        String day = et_day.getText().toString().trim();

                        // Zero stands for a field that is missing or has the wrong length, and the
                        // range check rejects it.
                        int year_int = 0;
                        int month_int = 0;
                        int day_int = 0;

                        // Only a year of exactly four characters is parsed; month and day may have
                        // one or two characters.
                        if (!TextUtils.isEmpty(year) && year.length() == 4) {
                            year_int = Integer.parseInt(year);
                        }
                        if (!TextUtils.isEmpty(month) && month.length() <= 2) {
                            month_int = Integer.parseInt(month);
                        }
                        if (!TextUtils.isEmpty(day) && day.length() <= 2) {
                            day_int = Integer.parseInt(day);
                        }


                        // Years after the current year are rejected. Month must be 1 to 12 and day
                        // within the month.
                        if (year_int > 0 && year_int <= curr_year & month_int > 0 && month_int <= 12 && day_int > 0 && day_int <= (month_int == 4 || month_int == 6 || month_int == 9 || month_int == 11 ? 30 : 31)) {

                            // This is the Gregorian leap rule: divisible by 4 but not 100, or
                            // divisible by 400. February gets its limit here; April, June,
                            // September and November accept 1 to 30, other months 1 to 31.
                            if ((year_int % 4 == 0 && year_int % 100 != 0) || year_int % 400 == 0) {
                                // Example: month 2 with day 29 passes in a year divisible by 400,
                                // but fails in a year divisible by 100 and not by 400, which goes
                                // to the other branch.
                                if (month_int == 2 && day_int > 29) {
                                    Toast.makeText(DealLogActivity.this, "输入日期有误", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // A month typed as "3" becomes "03" and a day typed as "7"
                                    // becomes "07". A typed "03" parses to 3 and is padded back
                                    // the same way, so tv_end always gets eight characters.
                                    if (month_int < 10) {
                                        month = "0" + month_int;
                                    } else {
                                        month = month_int + "";
                                    }

                                    if (day_int < 10) {
                                        day = "0" + day_int;
                                    } else {
                                        day = day_int + "";
                                    }

                                }
                            } else {
                                if (month_int == 2 && day_int > 28) {
                                    Toast.makeText(DealLogActivity.this, "输入日期有误", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {

                                    if (month_int < 10) {
                                        month = "0" + month_int;
                                    } else {
                                        month = month_int + "";
                                    }

                                    if (day_int < 10) {
                                        day = "0" + day_int;
                                    } else {
                                        day = day_int + "";
                                    }
                                }

                            }


                            // Year, month and day are also kept separately in their own preference
                            // file; the query itself reads the date only from tv_end.
                            SharedPreferences sp = getSharedPreferences("EndDate", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("endyear", year);
                            edit.putString("endmonth", month);
                            edit.putString("endday", day);
                            edit.commit();
                            tv_end.setText(year + month + day);
                        } else {
                            Toast.makeText(DealLogActivity.this, "输入日期有误", Toast.LENGTH_SHORT).show();
                        }


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        builder.create().show();
    }

    /**
     * Works the same way as inputEndDate for the start date, writing to the "StartDate"
     * preferences and tv_start; its error toast on a failed range check has different wording.
     */
    private void inputStartDate() {

        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.startdate, null);
        et_year = (EditText) view.findViewById(R.id.et_year);
        et_month = (EditText) view.findViewById(R.id.et_month);
        et_day = (EditText) view.findViewById(R.id.et_day);

        final int curr_year = mCalendar.get(Calendar.YEAR);

        et_year.setText("" + curr_year);

        AlertDialog.Builder builder = new AlertDialog.Builder(DealLogActivity.this)
                .setTitle("起始日期")
                .setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String year = et_year.getText().toString().trim();

                        String month = et_month.getText().toString().trim();

                        String day = et_day.getText().toString().trim();


                        int year_int = 0;
                        int month_int = 0;
                        int day_int = 0;

                        if (!TextUtils.isEmpty(year) && year.length() == 4) {
                            year_int = Integer.parseInt(year);
                        }
                        if (!TextUtils.isEmpty(month) && month.length() <= 2) {
                            month_int = Integer.parseInt(month);
                        }
                        if (!TextUtils.isEmpty(day) && day.length() <= 2) {
                            day_int = Integer.parseInt(day);
                        }

                        // Same validation as the end-date dialog: four-digit year no later than
                        // the current one, month 1 to 12, day within the month.
                        if (year_int > 0 && year_int <= curr_year && month_int > 0 && month_int <= 12 && day_int > 0 && day_int <= (month_int == 4 || month_int == 6 || month_int == 9 || month_int == 11 ? 30 : 31)) {

                            // Same leap-year split as the end-date dialog: February allows 29 days
                            // in leap years and 28 otherwise.
                            if ((year_int % 4 == 0 && year_int % 100 != 0) || year_int % 400 == 0) {
                                if (month_int == 2 && day_int > 29) {
                                    Toast.makeText(DealLogActivity.this, "输入日期有误", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (month_int < 10) {
                                        month = "0" + month_int;
                                    } else {
                                        month = month_int + "";
                                    }

                                    if (day_int < 10) {
                                        day = "0" + day_int;
                                    } else {
                                        day = day_int + "";
                                    }

                                }
                            } else {
                                if (month_int == 2 && day_int > 28) {
                                    Toast.makeText(DealLogActivity.this, "输入日期有误", Toast.LENGTH_SHORT).show();
                                    return;

                                } else {

                                    if (month_int < 10) {
                                        month = "0" + month_int;
                                    } else {
                                        month = month_int + "";
                                    }

                                    if (day_int < 10) {
                                        day = "0" + day_int;
                                    } else {
                                        day = day_int + "";
                                    }
                                }

                            }

                            // Stored under start keys in "StartDate", and tv_start receives the
                            // eight-character yyyyMMdd form used by the query.
                            SharedPreferences sp = getSharedPreferences("StartDate", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("startyear", year);
                            edit.putString("startmonth", month);
                            edit.putString("startday", day);
                            edit.commit();
                            tv_start.setText(year + month + day);

                        } else {
                            Toast.makeText(DealLogActivity.this, "日期输入有误", Toast.LENGTH_SHORT).show();

                        }


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        builder.create().show();

    }

    /**
     * Runs one list request: shows the progress dialog, posts the JSON body on a background
     * thread, then parses the reply on the main thread and updates total_list, the paging flags
     * and the adapter.
     */
    public class QueryListAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            startDialog();
        }

        /**
         * attr must hold eleven strings in the order of the execute calls; index 1, the appstoreId
         * value, is sent under the key "encryptId".
         */
        protected String doInBackground(String... attr) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encryptKey", attr[0]);
            jsonObject.put("encryptId", attr[1]);
            jsonObject.put("apiVersion", attr[2]);
            jsonObject.put("txnDate", attr[3]);
            jsonObject.put("mid", attr[4]);
            jsonObject.put("pageSize", attr[5]);
            jsonObject.put("beginDate", attr[6]);
            jsonObject.put("endDate", attr[7]);
            jsonObject.put("bizOrderNumber", attr[8]);
            jsonObject.put("state", attr[9]);
            jsonObject.put("walletType", attr[10]);
            String urlPath = "https://txn.example/oss-transaction/general/getHeadingTxnList";
            //conversion json object to json string
            String body = JSON.toJSONString(jsonObject);
            // The string that HttpsUtils.sendHttpsPost returns is handed unchanged to
            // onPostExecute.
            return HttpsUtils.sendHttpsPost(urlPath, body);
        }

        /**
         * AsyncTask does not call this after a cancel, so a request cancelled from the dialog
         * leaves the cleared list empty until the next query.
         */
        protected void onPostExecute(String result) {

            List<QueryBean> data_list = new ArrayList<>();
            // Dismissed before parsing, so an exception below does not leave the spinner showing.
            dialog.dismiss();
            try {
                // Each row is added to data_list and only merged into total_list after the loop.
                // If any row lacks a field, getString throws, and the whole response is dropped
                // with the 暂无数据 toast.
                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                // Both "data" and "message" are required; if either is missing, the call throws
                // and control goes to the catch.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String message = jsonObject.getString("message");
                for (int i = 0; i < jsonArray.length(); i++) {
                    org.json.JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String bizOrderNumber = jsonObj.getString("bizOrderNumber");
                    String createdDate = jsonObj.getString("createdDate");
                    String createdDateStr = jsonObj.getString("createdDateStr");
                    String headingTxnId = jsonObj.getString("headingTxnId");
                    String lastModifiedTime = jsonObj.getString("lastModifiedTime");
                    String mid = jsonObj.getString("mid");
                    String operator = jsonObj.getString("operator");
                    String operatorBase64 = jsonObj.getString("operatorBase64");
                    String realMoney = jsonObj.getString("realMoney");
                    String refundFlag = jsonObj.getString("refundFlag");
                    String state = jsonObj.getString("state");
                    String totalSrcAmt = jsonObj.getString("totalSrcAmt");
                    String walletType = jsonObj.getString("walletType");

                    QueryBean mQueryBean = new QueryBean(bizOrderNumber, createdDate, createdDateStr, headingTxnId, lastModifiedTime,
                            mid, operator, operatorBase64, realMoney, refundFlag, state, totalSrcAmt, walletType);
                    data_list.add(mQueryBean);
                }

                if (data_list != null) {
                    total_list.addAll(data_list);
                }
                // A result whose row count is a multiple of ten, including an empty one, marks more
                // rows as possibly available. For example, 10 or 20 rows set isUpdate to true, while
                // 7 rows set it to false and store 7 in preCount.
                if (data_list.size() % 10 != 0) {
                    isUpdate = false;

                    // preCount is the step a later paging pass adds to pageSize. No pass follows a
                    // short page, and the next full page sets the step back to ten.
                    preCount = data_list.size();

                } else {
                    isUpdate = true;
                    preCount = 10;
                }


                //首次查询设置适配器，翻页时刷新适配器
                if (pageSize == 10) {
                    listview.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                //没有数据，则弹窗提示
                if ("获取订单列表成功".equals(message) && total_list.size() > 0) {
                    Toast.makeText(DealLogActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(DealLogActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(DealLogActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call makes a new dialog instance. Its cancel button stops asyncTask only while the task
     * is RUNNING, and pressing it also closes the dialog.
     */
    private void startDialog() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在查询，请稍后");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (asyncTask != null) {

                    if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {

                        asyncTask.cancel(true);
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * Label order must match the position-to-code mapping in the type listener: the first label
     * sends 1 and the fifth sends 5.
     */
    private void typeAdapter() {
        List<String> list_type = new ArrayList<String>();
        list_type.add("支付宝");
        list_type.add("微信");
        list_type.add("百度钱包");
        list_type.add("京东钱包");
        list_type.add("QQ钱包");
        ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_type);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 加载适配器
        type.setAdapter(type_adapter);
    }

    /**
     * Label order must match the state listener's mapping, so the three labels at positions 0, 1
     * and 2 send "0", "1" and "9".
     */
    private void stateAdapter() {
        List<String> list_state = new ArrayList<String>();
        list_state.add("处理中");
        list_state.add("成功");
        list_state.add("撤销");

        ArrayAdapter<String> state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_state);
        state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 加载适配器
        state.setAdapter(state_adapter);
    }

    /**
     * Binds the views of activity_deal. The date fields belong to the dialog layout and are bound
     * each time a dialog opens.
     */
    private void initView() {
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        deal_tv_query = (TextView) findViewById(R.id.deal_tv_query);
        title = (TextView) findViewById(R.id.title);
        listview = (ListView) findViewById(R.id.listview);
        state = (Spinner) findViewById(R.id.state);
        type = (Spinner) findViewById(R.id.type);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ordernum = (EditText) findViewById(R.id.ordernum);
    }
}
