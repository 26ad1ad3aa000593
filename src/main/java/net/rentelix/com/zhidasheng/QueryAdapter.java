/*
 * Binds a list of QueryBean orders to listview_item rows and keeps each row's looked-up views in a
 * ViewHolder stored as the view tag, so recycled rows skip findViewById. Each bind sets the amount
 * with a status word, the creation date, a channel icon and the order number. It also sets a click
 * listener that stores the order number in the "login_info" preferences and opens
 * DetailLogActivity with the row's state as "deal_state".
 */
package net.rentelix.com.zhidasheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class QueryAdapter extends BaseAdapter {
	private List<QueryBean> mQueryBeanList;
	private Context mContext;

	/**
	 * The list is kept as given, so the adapter shows whatever that list holds.
	 */
	public QueryAdapter(List<QueryBean> queryBeanList,Context context) {
		this.mQueryBeanList = queryBeanList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mQueryBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQueryBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout parameters come from the ListView,
			// not the item layout.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView)convertView.findViewById(R.id.photo);
			viewHolder.more = (ImageView)convertView.findViewById(R.id.more);
			viewHolder.orderId = (TextView)convertView.findViewById(R.id.orderId);
			viewHolder.money = (TextView)convertView.findViewById(R.id.money);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		QueryBean bean = mQueryBeanList.get(position);
		final String totalSrcAmt = bean.getTotalSrcAmt();
		final String state = bean.getState();
		// States "0", "1" and "9" add their word to the amount. Any other state shows the amount
		// alone, so a recycled row never keeps its previous text.
		if ("0".equals(state)) {
			viewHolder.money.setText(totalSrcAmt+mContext.getString(R.string.deal_message_in));
		} else if ("1".equals(state)) {
			viewHolder.money.setText(totalSrcAmt+mContext.getString(R.string.deal_message_s));
		} else if ("9".equals(state)) {
			viewHolder.money.setText(totalSrcAmt+mContext.getString(R.string.deal_message_c));
		} else {
			viewHolder.money.setText(totalSrcAmt);
		}
		String createdDateStr = bean.getCreatedDateStr();
		viewHolder.time.setText(createdDateStr);
		String walletType = bean.getWalletType();
		// A walletType other than "1", "2" or "3" shows no icon, so a recycled row never keeps
		// another order's channel.
		if ("1".equals(walletType)) {
			viewHolder.photo.setImageResource(R.mipmap.qudao_zhifubao);
		} else if ("2".equals(walletType)) {
			viewHolder.photo.setImageResource(R.mipmap.qudao_weixin);
		} else if ("3".equals(walletType)) {
			viewHolder.photo.setImageResource(R.mipmap.qudao_baidu);
		} else {
			viewHolder.photo.setImageDrawable(null);
		}
		final String bizOrderNumber = bean.getBizOrderNumber();
		viewHolder.orderId.setText(bizOrderNumber);
		
		// A fresh listener is set on every bind, capturing this row's order number and state, so a
		// recycled row never opens the order it showed before.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences login_info_sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				Editor editor = login_info_sp.edit();
				// The order number is handed to the next screen through preferences, while the
				// state travels as an intent extra.
				editor.putString("bizOrderNumber", bizOrderNumber);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(mContext, DetailLogActivity.class);
				intent.putExtra("deal_state", state);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's views so getView can reuse them through the tag.
	 */
	static class ViewHolder {
		private ImageView photo,more;
		private TextView orderId,money,time;
	}
}
