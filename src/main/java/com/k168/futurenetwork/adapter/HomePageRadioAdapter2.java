/*
 * Reuses HomePageRadioAdapter's paging with another layout and a page model that holds one image
 * item with a title and summary plus two text links.
 */
package com.k168.futurenetwork.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.k168.futurenetwork.R;
import com.k168.futurenetwork.model.HomePageTabModel2;

import java.util.ArrayList;

/**
 * 首页未来独家/未来评说选项卡，每页一条带概述的图文和两条文字
 */
public class HomePageRadioAdapter2 extends HomePageRadioAdapter {

	public HomePageRadioAdapter2(Context context, ArrayList<HomePageTabModel2> list) {
		super(context, list, R.layout.home_page_viewpager_item2);
	}

	@Override
	protected void bindPage(View view, Object page) {
		HomePageTabModel2 model = (HomePageTabModel2) page;
		((TextView) view.findViewById(R.id.tv_title)).setText(model.getTitle());
		((TextView) view.findViewById(R.id.tv_summary)).setText(model.getSummary());
		// Only the image item passes a summary, which becomes the "content" extra later passed on
		// to sharing. The text links pass null.
		bind(context, view.findViewById(R.id.imageView), model.getTitle(), model.getSummary(), model.getUrl(), model.getImg());
		bind(context, view.findViewById(R.id.tv1), model.getTitle2(), null, model.getUrl2(), null);
		bind(context, view.findViewById(R.id.tv2), model.getTitle3(), null, model.getUrl3(), null);
	}
}
