package com.k168.futurenetwork.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k168.futurenetwork.R;
import com.k168.futurenetwork.model.HomePageTabModel2;

import java.util.ArrayList;

/**
 * 首页未来独家/未来评说选项卡，每页一条带概述的图文和两条文字
 */
public class HomePageRadioAdapter2 extends PagerAdapter {

	private Context context;
	private ArrayList<HomePageTabModel2> list;

	public HomePageRadioAdapter2(Context context, ArrayList<HomePageTabModel2> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HomePageTabModel2 model = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.home_page_viewpager_item2, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(model.getTitle());
		((TextView) view.findViewById(R.id.tv_summary)).setText(model.getSummary());
		HomePageRadioAdapter.bind(context, view.findViewById(R.id.imageView), model.getTitle(), model.getSummary(), model.getUrl(), model.getImg());
		HomePageRadioAdapter.bind(context, view.findViewById(R.id.tv1), model.getTitle2(), null, model.getUrl2(), null);
		HomePageRadioAdapter.bind(context, view.findViewById(R.id.tv2), model.getTitle3(), null, model.getUrl3(), null);
		container.addView(view);
		return view;
	}
}
