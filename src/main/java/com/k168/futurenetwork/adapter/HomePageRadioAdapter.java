/*
 * Pages a ViewPager through a list of page models. Each page is inflated from layoutId, filled by
 * bindPage and added to the container, and the inflated view itself is the key the pager tracks.
 * bindPage is the hook a subclass overrides for its own layout and model type. Both versions route
 * every clickable view through the static bind, which shows an image or a title and opens the
 * article in WebViewActivity.
 */
package com.k168.futurenetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.activity.WebViewActivity;
import com.k168.futurenetwork.model.HomePageTabModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页幼儿/小学、中学/红领巾选项卡，每页两条图文和三条文字
 */
public class HomePageRadioAdapter extends PagerAdapter {

	/**
	 * Shared by all pages. ic_loading is shown while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk, and RGB_565 uses half the memory per pixel of
	 * ARGB_8888.
	 */
	static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading).showImageForEmptyUri(R.drawable.ic_loading)
			.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	protected Context context;
	/**
	 * Typed with a wildcard so a subclass can pass its own model list; bindPage casts each
	 * element.
	 */
	private List<?> list;
	private int layoutId;

	public HomePageRadioAdapter(Context context, ArrayList<HomePageTabModel> list) {
		this(context, list, R.layout.home_page_item_layout);
	}

	protected HomePageRadioAdapter(Context context, List<?> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false so the view comes back unattached and is added exactly once below,
		// while the container still supplies its layout parameters.
		View view = LayoutInflater.from(context).inflate(layoutId, container, false);
		bindPage(view, list.get(position));
		container.addView(view);
		return view;
	}

	/**
	 * 填充一页：两条图文和三条文字
	 */
	protected void bindPage(View view, Object page) {
		// Throws ClassCastException if the list holds another model type, so a subclass that
		// passes a different list must override this method.
		HomePageTabModel model = (HomePageTabModel) page;
		((TextView) view.findViewById(R.id.description1)).setText(model.getDescription1());
		((TextView) view.findViewById(R.id.description2)).setText(model.getDescription2());
		bind(context, view.findViewById(R.id.imageView1), model.getDescription1(), null, model.getUrl1(), model.getImg1());
		bind(context, view.findViewById(R.id.imageView2), model.getDescription2(), null, model.getUrl2(), model.getImg2());
		bind(context, view.findViewById(R.id.tv1), model.getText3(), null, model.getUrl3(), null);
		bind(context, view.findViewById(R.id.tv2), model.getText4(), null, model.getUrl4(), null);
		bind(context, view.findViewById(R.id.tv3), model.getText5(), null, model.getUrl5(), null);
	}

	/**
	 * ImageView显示图片，TextView显示标题；点击后在WebViewActivity中打开文章
	 */
	static void bind(final Context context, View view, final String title, final String content,
			final String url, final String imgUrl) {
		// Any view that is not an ImageView is cast to TextView, so callers must pass one of the
		// two.
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(imgUrl, (ImageView) view, options);
		} else {
			((TextView) view).setText(title);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// Uri.encode percent-encodes the whole path, including "/", before it is appended
				// to PsdApplication.WapURL. For example, "news/1 a" becomes WapURL +
				// "news%2F1%20a". A null url stays null.
				intent.putExtra("url", url == null ? null : PsdApplication.WapURL + Uri.encode(url));
				intent.putExtra("imgUrl", imgUrl);
				// context must be an Activity, because after starting the page it is cast to apply
				// the slide transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
}
