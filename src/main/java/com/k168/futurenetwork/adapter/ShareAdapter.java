/*
 * Feeds a grid of five share targets. icons and names are parallel arrays, so position i pairs
 * icons[i] with names[i], and getCount follows icons.
 */
package com.k168.futurenetwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.k168.futurenetwork.R;

/**
 * 分享平台：新浪微博、微信好友、微信朋友圈、QQ、QQ空间
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * Must keep the same length and order as names; if names were shorter, getItem or getView
	 * would throw.
	 */
	private static final int[] icons = { R.drawable.ic_sina_weibo, R.drawable.ic_weixin,
			R.drawable.ic_weixin_pengyou, R.drawable.ic_qq, R.drawable.ic_qzone };
	private static final int[] names = { R.string.sinaweibo, R.string.wechat, R.string.wechatmoments,
			R.string.qq, R.string.qzone };

	private LayoutInflater inflater;

	public ShareAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource ID boxed as an Integer, not the text itself.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when the grid offers one, then rebinds both its image and its
		// label.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_share, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.griditem_share_img)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.griditem_share_content)).setText(names[position]);
		return convertView;
	}
}
