/*
 * Builds a news home page from one list of content items, fetched over HTTP through Volley, or
 * read from a cached JSON file when no network is open. downData trims the response body, writes
 * it to the cache and passes it to handleData on a worker thread. handleData parses it into models
 * and posts an empty message. The handler, on the main thread, splits the list by position into
 * sections and fills each section whose slice has the expected count. Tapping an item opens
 * WebViewActivity with its title, summary, image and a wrapped, encoded URL. Pull-down refresh
 * repeats the fetch and stores the refresh time in SharedPreferences.
 */
package com.k168.futurenetwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.WebViewActivity;
import com.k168.futurenetwork.adapter.HomePageRadioAdapter;
import com.k168.futurenetwork.adapter.HomePageRadioAdapter2;
import com.k168.futurenetwork.model.ContentModel;
import com.k168.futurenetwork.model.HomePageTabModel;
import com.k168.futurenetwork.model.HomePageTabModel2;
import com.k168.futurenetwork.model.ResultModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The views are usable only after onCreateView has set the root, and the data can load only after
 * onActivityCreated has built the image options and found the views. The fragment is itself the
 * click listener for the whole-block sections: headline, videos, single graphics and bottom.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener{

	//焦点图
	private int[] drawableArrays = {R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading};
	//存放小红点的数组
	private ImageView[] dots;
	//存放viewPager—imageView的数组
	private ImageView[] imgViews= new ImageView[drawableArrays.length];
	//描述信息
	private TextView description;
	/**
	 * Carousel pager only. The tab sections look up pagers with the same id inside their own
	 * containers and hold them in locals, so this field never points at them.
	 */
	private ViewPager viewpager;

	//PullToRefreshScrollView
	private PullToRefreshScrollView mPullRefreshScrollView;
	//图片下载器配置文件
	private DisplayImageOptions options;
	/**
	 * Created once in initFocusPicture and never replaced. Reloading data changes only the images
	 * on its four shared views, not the adapter.
	 */
	private FocusPictureAdapter focusPictureAdapter;
	/**
	 * Full item list from the last successful parse. handleData writes it on a worker thread and
	 * the handler reads it on the main thread. It stays null until a parse returns data, and a
	 * failed parse keeps the previous list.
	 */
	private ArrayList<ContentModel> models;
	/**
	 * Items 1 to 4 of the response, rebuilt on each handler message that finds data. The
	 * carousel's description, images and clicks read it by slot index 0 to 3, and it may hold
	 * fewer than four items, so each reader checks the size first.
	 */
	private ArrayList<ContentModel> viewPagerData;

	//视频
	private TextView video_des1,video_des2;
	/**
	 * Found once by initVideoLayout, which findViewById calls, so they are set before any handler
	 * message can reach updateVideoLayout.
	 */
	private View video_layout1,video_layout2;
	private ImageView img_video1,img_video2;

	/**
	 * Root view from onCreateView. Every view lookup in this class searches under it, so no init
	 * or update method may run before onCreateView returns.
	 */
	private View home_page_fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With a null parent the root's own layout attributes are not resolved against a
		// container. The fragment manager attaches the returned view itself.
		home_page_fragment = inflater.inflate(R.layout.home_page_fragment, null);
		return home_page_fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// RequestQueue.cancelAll(tag) drops pending requests whose tag is the host activity. It runs
		// as the view goes, before the fragment that replaces this one sends its own requests
		// (onDestroy waits for the exit animation and would drop those too).
		PsdApplication.queue.cancelAll(getActivity());
	}

	/**
	 * Runs after the view exists, so the lookups under home_page_fragment succeed. The order below
	 * matters: options first, because every later displayImage call passes them, then the views,
	 * then the data load that fills them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//初始化图片下载器配置文件
		initDisplayImageOptions();
		//初始化各通用控件
		findViewById();

		// Online, the fetch both refreshes the screen and rewrites the offline cache. Offline, the
		// last cached body is parsed instead, through the same handleData and handler path.
		if(CommonUtils.isOpenNetwork(getActivity())){
			//请求首页网络数据
			downData();
		}else{
			// Reading and parsing the file happen off the main thread. handleData then sends the
			// handler message that brings the result back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					//从本地文件中读取
					String path = FileUtils.getCacheDir(getActivity(), "Offline");
					// When getCacheDir returns an empty path, handleData is not called and no
					// handler message is sent, so the page stays as findViewById left it.
					if(!TextUtils.isEmpty(path)){
						// Same directory and file name that downData writes after a successful
						// fetch, so this reads the already trimmed body from the last online load.
						String filePath = path + "/home.json";
						String str = FileUtils.readFile(filePath);
						handleData(str);
					}
				}
			}).start();
		}
	}

	/** 初始化图片下载器配置文件 */
	private void initDisplayImageOptions() {
		// Every ImageLoader call in this class uses this one set of options. The loading,
		// empty-URI and failure states all show the same placeholder. RGB_565 stores two bytes per
		// pixel and no alpha, half of ARGB_8888. considerExifParams lets the loader rotate
		// pictures by their EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)   //在加载时显示一张图片
				.showImageForEmptyUri(R.drawable.ic_loading) //当图片网址为空时使用此图片
				.showImageOnFail(R.drawable.ic_loading)      //图片加载失败时使用此图片
				.cacheInMemory(true)    //图片被缓存在内存中
				.cacheOnDisk(true)      //图片被缓存在文件中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的编码类型
				.build();
	}

	/**
	 * Sets every section to its empty start state and wires the pull-to-refresh listener. The
	 * three tab init methods run again from the handler on each load, which resets their first tab
	 * and hides them before fresh data is applied.
	 */
	private void findViewById() {

		//PullToRefreshScrollView
		mPullRefreshScrollView = (PullToRefreshScrollView)home_page_fragment.findViewById(R.id.refresh_scrollView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// The key holds the last refresh time in milliseconds, as a string. On the very
				// first pull it is empty, so it is seeded with now before the label reads it. From
				// then on the label is built from the previous pull's time, and only afterwards is
				// the key overwritten. Example: stored "1000", pull at 5000: the label uses
				// "1000", then "5000" is saved.
				SharedPreferences sp = getActivity().getSharedPreferences("futureNetWork", Context.MODE_PRIVATE);
				long nowTime = System.currentTimeMillis();
				if(TextUtils.isEmpty(sp.getString("NewMainActivityTime", ""))){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("NewMainActivityTime", nowTime + "");
					editor.commit();
				}
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + UniversalUtils.getHoursOrDaysAgo(sp.getString("NewMainActivityTime", "")));
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("NewMainActivityTime", nowTime + "");
				editor.commit();

				// On success the handler ends the refresh indicator once the data is parsed. On a
				// network error handleError ends it.
				downData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Pull-up has nothing to load, so it completes at once and the footer indicator
				// does not stay visible.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});

		//初始化焦点图
		initFocusPicture();
		//初始化幼儿、小学
		initTab1();
		//初始化中学、红领巾
		initTab2();
		//初始化未来独家以及未来评说
		initFutureExclusiveItem();

		// Must run before any handler message, because updateVideoLayout writes into the fields
		// this sets.
		initVideoLayout();
	}

	//更新头条布局
	private void updateHeadLineLayout(ContentModel data) {

		// A null item leaves the headline untouched. The icon appears only once an item is set,
		// and the item travels in the view tag to the headline_layout case of onClick.
		if(data != null){
			View headline_layout = home_page_fragment.findViewById(R.id.headline_layout);
			TextView tv_headline = (TextView)home_page_fragment.findViewById(R.id.headline);
			TextView headline_icon = (TextView)home_page_fragment.findViewById(R.id.headline_icon);

			tv_headline.setText(data.getTITLE());
			headline_icon.setVisibility(View.VISIBLE);

			headline_layout.setTag(data);
			headline_layout.setOnClickListener(this);
		}
	}

	/**底部布局*/
	private void updateBottomLayout(ContentModel data) {

		// data must be non-null. The handler calls this only when entry 45 is there.
		LinearLayout layout_bottom = (LinearLayout)home_page_fragment.findViewById(R.id.layout_bottom);
		ImageView img = (ImageView)home_page_fragment.findViewById(R.id.img_bottom);
		TextView textView = (TextView)home_page_fragment.findViewById(R.id.tv_bottom);

		//得到标题和图片
			String title = data.getTITLE();
			String img_url = data.getTHEME_PIC();

			// An empty image URL or title keeps whatever the view already shows, so a later
			// response with a blank field does not clear earlier content. The section methods
			// below follow the same rule.
			if(!TextUtils.isEmpty(img_url)){
				ImageLoader.getInstance().displayImage(img_url, img, options);
			}
			if(!TextUtils.isEmpty(title)){
				textView.setText(title);
			}

			// The tag is the only link between this item and onClick's layout_bottom case, which
			// reads it back with getTag().
			layout_bottom.setTag(data);
			layout_bottom.setOnClickListener(this);

	}

	/**单图文布局*/
	private void updateSingleGraphicLayout(ArrayList<ContentModel> data) {

		// Needs at least two items. Index 0 fills the first block and index 1 the second, and the
		// tags carry each item to the matching case in onClick.
		RelativeLayout layout_single_graphic1 = (RelativeLayout)home_page_fragment.findViewById(R.id.layout_single_graphic1);
		RelativeLayout layout_single_graphic2 = (RelativeLayout)home_page_fragment.findViewById(R.id.layout_single_graphic2);
		ImageView imageView1 = (ImageView)home_page_fragment.findViewById(R.id.img_single_graphic1);
		ImageView imageView2 = (ImageView)home_page_fragment.findViewById(R.id.img_single_graphic2);
		TextView title1 = (TextView)home_page_fragment.findViewById(R.id.tv_title_single_graphic1);
		TextView title2 = (TextView)home_page_fragment.findViewById(R.id.tv_title_single_graphic2);
		TextView summary1 = (TextView)home_page_fragment.findViewById(R.id.tv_summary_single_graphic1);
		TextView summary2 = (TextView)home_page_fragment.findViewById(R.id.tv_summary_single_graphic2);

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_title = item1.getTITLE();
		String item1_summary = item1.getSUMMARY();
		String item1_img = item1.getTHEME_PIC();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_title = item2.getTITLE();
		String item2_summary = item2.getSUMMARY();
		String item2_img = item2.getTHEME_PIC();

		// Tags and listeners are set before the empty-field checks, so a block stays clickable
		// even when its title or image is blank.
		layout_single_graphic1.setTag(item1);
		layout_single_graphic2.setTag(item2);

		layout_single_graphic1.setOnClickListener(this);
		layout_single_graphic2.setOnClickListener(this);

		if(!TextUtils.isEmpty(item1_img)){
			ImageLoader.getInstance().displayImage(item1_img, imageView1, options);
		}

		if(!TextUtils.isEmpty(item2_img)){
			ImageLoader.getInstance().displayImage(item2_img, imageView2, options);
		}

		if(!TextUtils.isEmpty(item1_title)){
			title1.setText(item1_title);
		}

		if(!TextUtils.isEmpty(item2_title)){
			title2.setText(item2_title);
		}

		if(!TextUtils.isEmpty(item1_summary)){
			summary1.setText(item1_summary);
		}

		if(!TextUtils.isEmpty(item2_summary)){
			summary2.setText(item2_summary);
		}
	}

	/**娱乐布局*/
	private void updateEntertainmentLayout(ArrayList<ContentModel> data) {

		// Lookups go through the entertainment container first because it reuses the same child
		// ids as the education block. Searching from the root would return the first match in the
		// tree. Items 0 and 1 are image cards with titles, and items 2 to 4 are text lines.
		View view = home_page_fragment.findViewById(R.id.layout_entertainment);

		ImageView imageView1 = (ImageView)view.findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView)view.findViewById(R.id.imageView2);
		TextView des1 = (TextView)view.findViewById(R.id.description1);
		TextView des2 = (TextView)view.findViewById(R.id.description2);
		TextView tv1 = (TextView)view.findViewById(R.id.tv1);
		TextView tv2 = (TextView)view.findViewById(R.id.tv2);
		TextView tv3 = (TextView)view.findViewById(R.id.tv3);

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_img = item1.getTHEME_PIC();
		String item1_description = item1.getTITLE();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_img = item2.getTHEME_PIC();
		String item2_description = item2.getTITLE();

		//得到item3的值
		ContentModel item3 = data.get(2);
		String item3_text = item3.getTITLE();

		//得到item4的值
		ContentModel item4 = data.get(3);
		String item4_text = item4.getTITLE();

		//得到item5的值
		ContentModel item5 = data.get(4);
		String item5_text = item5.getTITLE();

		if(!TextUtils.isEmpty(item1_img)){
			ImageLoader.getInstance().displayImage(item1_img, imageView1, options);
		}

		if(!TextUtils.isEmpty(item2_img)){
			ImageLoader.getInstance().displayImage(item2_img, imageView2, options);
		}

		if(!TextUtils.isEmpty(item1_description)){
			des1.setText(item1_description);
		}

		if(!TextUtils.isEmpty(item2_description)){
			des2.setText(item2_description);
		}

		if(!TextUtils.isEmpty(item3_text)){
			tv1.setText(item3_text);
		}

		if(!TextUtils.isEmpty(item4_text)){
			tv2.setText(item4_text);
		}

		if(!TextUtils.isEmpty(item5_text)){
			tv3.setText(item5_text);
		}

		// The image views carry the item under the img_click_url key and the text views as the
		// plain tag. EducationLayoutListener reads each kind the same way, so the two must change
		// together.
		imageView1.setTag(R.id.img_click_url,item1);
		imageView2.setTag(R.id.img_click_url,item2);
		tv1.setTag(item3);
		tv2.setTag(item4);
		tv3.setTag(item5);

		// A separate listener instance per view. The listener keeps no state and chooses the item
		// by view id, so any instance would behave the same.
		imageView1.setOnClickListener(new EducationLayoutListener());
		imageView2.setOnClickListener(new EducationLayoutListener());
		tv1.setOnClickListener(new EducationLayoutListener());
		tv2.setOnClickListener(new EducationLayoutListener());
		tv3.setOnClickListener(new EducationLayoutListener());
	}

	/**教育布局*/
	private void updateEducationLayout(ArrayList<ContentModel> data) {

		// Same five-slot shape as updateEntertainmentLayout, searched inside the education
		// container. Items 0 and 1 become image cards and 2 to 4 text lines, each tagged for
		// EducationLayoutListener.
		View view = home_page_fragment.findViewById(R.id.layout_education);

		ImageView imageView1 = (ImageView)view.findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView)view.findViewById(R.id.imageView2);
		TextView des1 = (TextView)view.findViewById(R.id.description1);
		TextView des2 = (TextView)view.findViewById(R.id.description2);
		TextView tv1 = (TextView)view.findViewById(R.id.tv1);
		TextView tv2 = (TextView)view.findViewById(R.id.tv2);
		TextView tv3 = (TextView)view.findViewById(R.id.tv3);

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_img = item1.getTHEME_PIC();
		String item1_description = item1.getTITLE();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_img = item2.getTHEME_PIC();
		String item2_description = item2.getTITLE();

		//得到item3的值
		ContentModel item3 = data.get(2);
		String item3_text = item3.getTITLE();

		//得到item4的值
		ContentModel item4 = data.get(3);
		String item4_text = item4.getTITLE();

		//得到item5的值
		ContentModel item5 = data.get(4);
		String item5_text = item5.getTITLE();

		if(!TextUtils.isEmpty(item1_img)){
			ImageLoader.getInstance().displayImage(item1_img, imageView1, options);
		}

		if(!TextUtils.isEmpty(item2_img)){
			ImageLoader.getInstance().displayImage(item2_img, imageView2, options);
		}

		if(!TextUtils.isEmpty(item1_description)){
			des1.setText(item1_description);
		}

		if(!TextUtils.isEmpty(item2_description)){
			des2.setText(item2_description);
		}

		if(!TextUtils.isEmpty(item3_text)){
			tv1.setText(item3_text);
		}

		if(!TextUtils.isEmpty(item4_text)){
			tv2.setText(item4_text);
		}

		if(!TextUtils.isEmpty(item5_text)){
			tv3.setText(item5_text);
		}

		imageView1.setTag(R.id.img_click_url,item1);
		imageView2.setTag(R.id.img_click_url,item2);
		tv1.setTag(item3);
		tv2.setTag(item4);
		tv3.setTag(item5);

		imageView1.setOnClickListener(new EducationLayoutListener());
		imageView2.setOnClickListener(new EducationLayoutListener());
		tv1.setOnClickListener(new EducationLayoutListener());
		tv2.setOnClickListener(new EducationLayoutListener());
		tv3.setOnClickListener(new EducationLayoutListener());

	}

	/**初始化视频布局*/
	private void initVideoLayout() {

		// Caches the two video blocks in fields, unlike the other sections, which look their views
		// up again on every update.
		video_layout1 = home_page_fragment.findViewById(R.id.video_layout1);
		video_layout2 = home_page_fragment.findViewById(R.id.video_layout2);
		img_video1 = (ImageView)home_page_fragment.findViewById(R.id.img_video1);
		img_video2 = (ImageView)home_page_fragment.findViewById(R.id.img_video2);
		video_des1 = (TextView)home_page_fragment.findViewById(R.id.video_des1);
		video_des2 = (TextView)home_page_fragment.findViewById(R.id.video_des2);

	}

	/**
	 * Needs at least two items and the fields from initVideoLayout. Item 0 fills the first block
	 * and item 1 the second, and clicks reach onClick's video_layout1 and video_layout2 cases
	 * through the tags.
	 */
	private void updateVideoLayout(ArrayList<ContentModel> data) {

		//获取item1的值
		ContentModel item1 = data.get(0);
		String item1_title = item1.getTITLE();
		String item1_img = item1.getTHEME_PIC();

		//获取item2的值
		ContentModel item2 = data.get(1);
		String item2_title = item2.getTITLE();
		String item2_img = item2.getTHEME_PIC();

		video_layout1.setTag(item1);
		video_layout2.setTag(item2);

		video_layout1.setOnClickListener(this);
		video_layout2.setOnClickListener(this);

		if(!TextUtils.isEmpty(item1_title)){
			video_des1.setText(item1_title);
		}

		if(!TextUtils.isEmpty(item2_title)){
			video_des2.setText(item2_title);
		}

		if(!TextUtils.isEmpty(item1_img)){
			ImageLoader.getInstance().displayImage(item1_img, img_video1, options);
		}

		if(!TextUtils.isEmpty(item2_img)){
			ImageLoader.getInstance().displayImage(item2_img, img_video2, options);
		}
	}

	/**初始化未来独家以及未来评说布局*/
	private void initFutureExclusiveItem() {

		//未来独家以及未来评说布局
		View view = home_page_fragment.findViewById(R.id.future_exclusive_item);
		// INVISIBLE keeps the section's space in the layout while hiding it, so the page does not
		// shift when updateFutureExclusiveData makes it visible.
		view.setVisibility(View.INVISIBLE);
		final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
		final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
		radioButton.setText("未来独家");
		radioButton2.setText("未来评说");
		// Checked before the listeners are attached, so this first check does not move the pager
		// or recolor an underline.
		radioButton.setChecked(true);
		final View underline1 = view.findViewById(R.id.underline1);
		final View underline2 = view.findViewById(R.id.underline2);

		// The buttons and the pager keep each other in step. When the user swipes to page 1,
		// onPageSelected(1) unchecks the first button, whose listener moves the pager to 1
		// (already current) and grays its underline. It then checks the second button, whose
		// listener colors the second underline. The loop ends because setChecked notifies only on
		// an actual change.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewpager.setCurrentItem(0);
					// Unlike the other sections, this one's selected color is a literal hex value,
					// not a color resource.
					underline1.setBackgroundColor(Color.parseColor("#2bb2a3"));
				}else{
					viewpager.setCurrentItem(1);
					underline1.setBackgroundColor(getResources().getColor(R.color.default_gray));
				}
			}
		});

		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewpager.setCurrentItem(1);
					underline2.setBackgroundColor(Color.parseColor("#2bb2a3"));
				}else{
					viewpager.setCurrentItem(0);
					underline2.setBackgroundColor(getResources().getColor(R.color.default_gray));
				}
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				// Only two pages exist, so any other position falls through without changing the
				// buttons.
				switch (i){
					case 0:
						radioButton.setChecked(true);
						radioButton2.setChecked(false);
						break;
					case 1:
						radioButton.setChecked(false);
						radioButton2.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

	}

	/**未来独家以及未来评说布局*/
	private void updateFutureExclusiveData(ArrayList<ContentModel> data) {

		//未来独家以及未来评说布局
		View view = home_page_fragment.findViewById(R.id.future_exclusive_item);
		// Six items make two pages of three: items 0 to 2 and items 3 to 5. The first item of each
		// page supplies the image, link, title and summary, and the next two supply only a title
		// and a link.
		view.setVisibility(View.VISIBLE);
		final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		ArrayList<HomePageTabModel2> list = new ArrayList<HomePageTabModel2>();

		/****************************未来独家以及未来评说数据*******************************/

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_title = item1.getTITLE();
		String item1_summary = item1.getSUMMARY();
		String item1_url = item1.getURL();
		String item1_img = item1.getTHEME_PIC();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_title = item2.getTITLE();
		String item2_url = item2.getURL();

		//得到item3的值
		ContentModel item3 = data.get(2);
		String item3_title = item3.getTITLE();
		String item3_url = item3.getURL();

		//得到item4的值
		ContentModel item4 = data.get(3);
		String item4_title = item4.getTITLE();
		String item4_summary = item4.getSUMMARY();
		String item4_url = item4.getURL();
		String item4_img = item4.getTHEME_PIC();

		//得到item5的值
		ContentModel item5 = data.get(4);
		String item5_title = item5.getTITLE();
		String item5_url = item5.getURL();

		//得到item6的值
		ContentModel item6 = data.get(5);
		String item6_title = item6.getTITLE();
		String item6_url = item6.getURL();

		// The constructor takes the lead item's image, URL, title and summary, then both following
		// titles, then both following URLs. Reordering any argument mislabels the links.
		HomePageTabModel2 model = new HomePageTabModel2(item1_img,item1_url,item1_title,item1_summary,item2_title,item3_title,item2_url,item3_url);
		HomePageTabModel2 model2 = new HomePageTabModel2(item4_img,item4_url,item4_title,item4_summary,item5_title,item6_title,item5_url,item6_url);

		list.add(model);
		list.add(model2);
		HomePageRadioAdapter2 radioAdapter = new HomePageRadioAdapter2(getActivity(),list);
		// A fresh adapter on each load replaces both pages. The pager then shows its page 0 while
		// the buttons keep whatever check state they had.
		viewpager.setAdapter(radioAdapter);

	}

	/**初始化中学以及红领巾布局*/
	private void initTab2() {

		//中学以及红领巾布局
		View view = home_page_fragment.findViewById(R.id.child_item);
		// Hidden until updateTab2Data shows it. Rerunning this from the handler hides the section
		// again, so a response without ten items here leaves it invisible.
		view.setVisibility(View.INVISIBLE);
		final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
		final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
		radioButton.setText("中学");
		radioButton2.setText("红领巾");
		// Color state lists let each button's text color follow its checked state without code in
		// the listeners.
		radioButton.setTextColor(getResources().getColorStateList(R.color.sl_radio_button_middle));
		radioButton2.setTextColor(getResources().getColorStateList(R.color.sl_radio_button_red_scarf));
		radioButton.setChecked(true);
		final View underline1 = view.findViewById(R.id.underline1);
		final View underline2 = view.findViewById(R.id.underline2);

		// Start colors match the first tab being checked. The listeners below switch each
		// underline between its own color and gray.
		underline1.setBackgroundColor(getResources().getColor(R.color.middle_color));
		underline2.setBackgroundColor(getResources().getColor(R.color.default_gray));
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewpager.setCurrentItem(0);
					underline1.setBackgroundColor(getResources().getColor(R.color.middle_color));
				}else{
					viewpager.setCurrentItem(1);
					underline1.setBackgroundColor(getResources().getColor(R.color.default_gray));
				}
			}
		});

		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewpager.setCurrentItem(1);
					underline2.setBackgroundColor(getResources().getColor(R.color.red_scarves_color));
				}else{
					viewpager.setCurrentItem(0);
					underline2.setBackgroundColor(getResources().getColor(R.color.default_gray));
				}
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				switch (i){
					case 0:
						radioButton.setChecked(true);
						radioButton2.setChecked(false);
						break;
					case 1:
						radioButton.setChecked(false);
						radioButton2.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});



	}

	/**中学以及红领巾布局*/
	private void updateTab2Data(ArrayList<ContentModel> data) {

		//中学以及红领巾布局
		View view = home_page_fragment.findViewById(R.id.child_item);
		// Ten items make two pages of five: items 0 to 4 and items 5 to 9. On each page the first
		// two items give an image, title and link, and the last three a text line and link.
		view.setVisibility(View.VISIBLE);
		final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);

		ArrayList<HomePageTabModel> list = new ArrayList<HomePageTabModel>();

		/*****************************中学数据********************************/

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_img = item1.getTHEME_PIC();
		String item1_description = item1.getTITLE();
		String item1_url = item1.getURL();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_img = item2.getTHEME_PIC();
		String item2_description = item2.getTITLE();
		String item2_url = item2.getURL();

		//得到item3的值
		ContentModel item3 = data.get(2);
		String item3_text = item3.getTITLE();
		String item3_url = item3.getURL();

		//得到item4的值
		ContentModel item4 = data.get(3);
		String item4_text = item4.getTITLE();
		String item4_url = item4.getURL();

		//得到item5的值
		ContentModel item5 = data.get(4);
		String item5_text = item5.getTITLE();
		String item5_url = item5.getURL();

		/**************************红领巾数据******************************/

		//得到item6的值
		ContentModel item6 = data.get(5);
		String item6_img = item6.getTHEME_PIC();
		String item6_description = item6.getTITLE();
		String item6_url = item6.getURL();

		//得到item7的值
		ContentModel item7 = data.get(6);
		String item7_img = item7.getTHEME_PIC();
		String item7_description = item7.getTITLE();
		String item7_url = item7.getURL();

		//得到item8的值
		ContentModel item8 = data.get(7);
		String item8_text = item8.getTITLE();
		String item8_url = item8.getURL();

		//得到item9的值
		ContentModel item9 = data.get(8);
		String item9_text = item9.getTITLE();
		String item9_url = item9.getURL();

		//得到item10的值
		ContentModel item10 = data.get(9);
		String item10_text = item10.getTITLE();
		String item10_url = item10.getURL();

		// Argument order: two images, two URLs, two titles, three text lines, then three URLs.
		// This is the same layout updateTab1Data uses for HomePageRadioAdapter.
		HomePageTabModel model = new HomePageTabModel(item1_img,item2_img,item1_url,item2_url,item1_description,item2_description,item3_text,item4_text,item5_text,item3_url,item4_url,item5_url);
		HomePageTabModel model2 = new HomePageTabModel(item6_img,item7_img,item6_url,item7_url,item6_description,item7_description,item8_text,item9_text,item10_text,item8_url,item9_url,item10_url);

		list.add(model);
		list.add(model2);

		HomePageRadioAdapter radioAdapter = new HomePageRadioAdapter(getActivity(),list);
		viewpager.setAdapter(radioAdapter);
	}

	/** 初始化幼儿以及小学布局 */
	private void initTab1() {

		//幼儿以及小学布局
		View view = home_page_fragment.findViewById(R.id.primaryAndMiddleSchool);
		// Like initTab2, this hides the section and selects the first tab. The handler calls it
		// again before updateTab1Data, so a failed update leaves the section hidden.
		view.setVisibility(View.INVISIBLE);
		final ViewPager viewpager_primary = (ViewPager) view.findViewById(R.id.viewpager);
		final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
		final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
		radioButton.setText("幼儿");
		radioButton2.setText("小学");
		radioButton.setTextColor(getResources().getColorStateList(R.color.sl_radio_button_child));
		radioButton2.setTextColor(getResources().getColorStateList(R.color.sl_radio_button_primary));
		radioButton.setChecked(true);
		final View underline1 = view.findViewById(R.id.underline1);
		final View underline2 = view.findViewById(R.id.underline2);
		// Underline colors start in the state that matches the checked first tab.
		underline1.setBackgroundColor(getResources().getColor(R.color.child_color));
		underline2.setBackgroundColor(getResources().getColor(R.color.default_gray));
		// This listener sets the underline color before moving the pager, unlike the second one
		// below. Both end in the same state, and the order has no effect.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					underline1.setBackgroundColor(getResources().getColor(R.color.child_color));
					viewpager_primary.setCurrentItem(0);
				}else{
					underline1.setBackgroundColor(getResources().getColor(R.color.default_gray));
					viewpager_primary.setCurrentItem(1);
				}
			}
		});

		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewpager_primary.setCurrentItem(1);
					underline2.setBackgroundColor(getResources().getColor(R.color.primary_color));
				}else{
					viewpager_primary.setCurrentItem(0);
					underline2.setBackgroundColor(getResources().getColor(R.color.default_gray));
				}
			}
		});

		viewpager_primary.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				switch (i){
					case 0:
						radioButton.setChecked(true);
						radioButton2.setChecked(false);
						break;
					case 1:
						radioButton.setChecked(false);
						radioButton2.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

	}

	/**幼儿以及小学布局*/
	private void updateTab1Data(ArrayList<ContentModel> data) {

		//幼儿以及小学布局
		View view = home_page_fragment.findViewById(R.id.primaryAndMiddleSchool);
		// Same ten-item, two-page layout as updateTab2Data, applied to this section's own pager
		// inside its container.
		view.setVisibility(View.VISIBLE);
		final ViewPager viewpager_primary = (ViewPager) view.findViewById(R.id.viewpager);

		ArrayList<HomePageTabModel> list = new ArrayList<HomePageTabModel>();

		/*****************************幼教数据***************************/

		//得到item1的值
		ContentModel item1 = data.get(0);
		String item1_img = item1.getTHEME_PIC();
		String item1_description = item1.getTITLE();
		String item1_url = item1.getURL();

		//得到item2的值
		ContentModel item2 = data.get(1);
		String item2_img = item2.getTHEME_PIC();
		String item2_description = item2.getTITLE();
		String item2_url = item2.getURL();

		//得到item3的值
		ContentModel item3 = data.get(2);
		String item3_text = item3.getTITLE();
		String item3_url = item3.getURL();

		//得到item4的值
		ContentModel item4 = data.get(3);
		String item4_text = item4.getTITLE();
		String item4_url = item4.getURL();

		//得到item5的值
		ContentModel item5 = data.get(4);
		String item5_text = item5.getTITLE();
		String item5_url = item5.getURL();

		/**********************小学数据******************************/

		//得到item6的值
		ContentModel item6 = data.get(5);
		String item6_img = item6.getTHEME_PIC();
		String item6_description = item6.getTITLE();
		String item6_url = item6.getURL();

		//得到item7的值
		ContentModel item7 = data.get(6);
		String item7_img = item7.getTHEME_PIC();
		String item7_description = item7.getTITLE();
		String item7_url = item7.getURL();

		//得到item8的值
		ContentModel item8 = data.get(7);
		String item8_text = item8.getTITLE();
		String item8_url = item8.getURL();

		//得到item9的值
		ContentModel item9 = data.get(8);
		String item9_text = item9.getTITLE();
		String item9_url = item9.getURL();

		//得到item10的值
		ContentModel item10 = data.get(9);
		String item10_text = item10.getTITLE();
		String item10_url = item10.getURL();

		HomePageTabModel model = new HomePageTabModel(item1_img,item2_img,item1_url,item2_url,item1_description,item2_description,item3_text,item4_text,item5_text,item3_url,item4_url,item5_url);
		HomePageTabModel model2 = new HomePageTabModel(item6_img,item7_img,item6_url,item7_url,item6_description,item7_description,item8_text,item9_text,item10_text,item8_url,item9_url,item10_url);

		list.add(model);
		list.add(model2);

		HomePageRadioAdapter radioAdapter = new HomePageRadioAdapter(getActivity(),list);
		viewpager_primary.setAdapter(radioAdapter);
	}
	
	//初始化焦点图
	private void initFocusPicture(){
		
		// The carousel's slot count comes from drawableArrays' length. There are four dots, four
		// ImageViews and four data slots, and setDotBackground relies on the dots and views having
		// the same length.
		View view = home_page_fragment.findViewById(R.id.focus_picture);

		ImageView dot1 = (ImageView) view.findViewById(R.id.dot1);
		ImageView dot2 = (ImageView) view.findViewById(R.id.dot2);
		ImageView dot3 = (ImageView) view.findViewById(R.id.dot3);
		ImageView dot4 = (ImageView) view.findViewById(R.id.dot4);
		// Slot 0 starts selected. It is the only enabled dot, matching the starting page 400,
		// which maps to slot 0.
		dot1.setEnabled(true);
		dot2.setEnabled(false);
		dot3.setEnabled(false);
		dot4.setEnabled(false);
		dots = new ImageView[] { dot1, dot2, dot3, dot4 };
		description = (TextView) view.findViewById(R.id.description);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// Each of the four ImageViews is created once and reused for every page that maps to its
		// slot. The placeholder is set as the background, so loaded photos draw over it as the
		// image.
		for (int i = 0; i < drawableArrays.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imgViews[i] = imageView;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(drawableArrays[i]);
		}
		
		focusPictureAdapter = new FocusPictureAdapter();
		viewpager.setAdapter(focusPictureAdapter);
		// Starts at 4 × 100 = 400, a multiple of the slot count, so slot 0 shows first and about
		// 400 pages are available to swipe back through.
		viewpager.setCurrentItem(imgViews.length * 100);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Maps the page to its slot, e.g. 403 → 3 and 399 → 3.
				int selectIndex = position % imgViews.length;
				setDotBackground(selectIndex);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/** 设置红点的background */
	private void setDotBackground(int selectIndex) {

		// Before the first data arrives, or for a slot past the loaded items, only the dots change.
		if(viewPagerData != null && selectIndex < viewPagerData.size()){
			ContentModel contentModel = viewPagerData.get(selectIndex);
			if(contentModel != null){
				if(contentModel.getTITLE() != null){
					description.setText(contentModel.getTITLE());
				}
				// Loads the slot's picture again on each selection. The memory cache enabled in
				// options serves repeats without a download.
				ImageLoader.getInstance().displayImage(viewPagerData.get(selectIndex).getTHEME_PIC(), imgViews[selectIndex], options);
			}
		}

		// Exactly one dot, the one for the current slot, is enabled after each call.
		for (int i = 0; i < dots.length; i++) {
			if (i == selectIndex) {
				dots[i].setEnabled(true);
			} else {
				dots[i].setEnabled(false);
			}
		}

	}
	/**
	 * Pages map to the four shared ImageViews by position mod 4. Because getCount is
	 * Integer.MAX_VALUE, swiping can continue either way from the starting page of 400.
	 */
	class FocusPictureAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Every page's key object is the ImageView itself, the one instantiateItem returns.
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Only four ImageViews back every page, so positions 401 and 405 both map to
			// imgViews[1]. With ViewPager's default offscreen limit of 1, at most three pages are
			// attached, and no two of them share a remainder. With a limit above 1, the same view
			// would be asked for twice. The first jump to 400 on an attached pager (the home page
			// chosen again from the side menu) keeps pages 0 and 1 until it ends, and their views
			// then serve pages 400 and 401: those pages are left in place.
			if (Math.abs(((ViewPager) container).getCurrentItem() - position) > 2) {
				return;
			}
			ImageView imgView = imgViews[position % imgViews.length];
			((ViewPager) container).removeView(imgView);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The slot index is stored on the view so the click handler can find its item without
			// knowing the page position.
			int index = position % imgViews.length;
			ImageView imgView = imgViews[index];
			imgView.setTag(R.id.view_pager_index,index);
			// Each call replaces the view's earlier listener. It reads viewPagerData only when
			// tapped, so it always sees the latest data.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is the slot tag set in instantiateItem, always 0 to 3. A slot past the
					// loaded items ignores the click.
					Integer index = (Integer) v.getTag(R.id.view_pager_index);
					if(viewPagerData != null && index < viewPagerData.size()){
						ContentModel model = viewPagerData.get(index);
						if(model != null && model.getURL() != null){
							Intent intent = new Intent(getActivity(),WebViewActivity.class);
							String title = model.getTITLE();
							String url = model.getURL();
							String content = model.getSUMMARY();
							String imgUrl = model.getTHEME_PIC();
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							if(url != null){
								// Wraps the item's encoded URL the same way as onClick. A null URL
								// never gets here because of the check above.
								url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
							}
							intent.putExtra("url", url);
							intent.putExtra("imgUrl", imgUrl);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}

				}
			});
			// A view kept attached by the guard in destroyItem is not added again, since adding a
			// view that already has a parent throws IllegalStateException.
			if (imgView.getParent() == null) {
				((ViewPager) container).addView(imgView, 0);
			}
			// Returning the view itself lets isViewFromObject match it by identity.
			return imgView;
		}
		
	}
	
	/**
	 * Created during field initialization on the main thread, so its messages run on the main
	 * looper. That is why handleData can run on worker threads while all view work here stays on
	 * the UI thread. The message's contents are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The indicator ends and the page becomes visible even when parsing found nothing, so
			// a failed or empty load does not leave a spinner.
			mPullRefreshScrollView.onRefreshComplete();
			home_page_fragment.setVisibility(View.VISIBLE);

			// The host activity must be a NewMainActivity, which owns the loading image. When the
			// fragment is detached, getActivity returns null and the message stops before any data
			// is applied.
			NewMainActivity activity = (NewMainActivity) getActivity();
			if(activity == null){
				return;
			}
			activity.iv_default_loading.setVisibility(View.GONE);

			// With no list from any parse so far, every section keeps its current state.
			if(models != null && models.size() > 0){

				viewPagerData = new ArrayList<ContentModel>();
				ArrayList<ContentModel> datas_tab1 = new ArrayList<ContentModel>();
				ArrayList<ContentModel> datas_tab2 = new ArrayList<ContentModel>();
				ArrayList<ContentModel> futureExclusiveData = new ArrayList<ContentModel>();
				ArrayList<ContentModel> videoData = new ArrayList<ContentModel>();
				ArrayList<ContentModel> educationData = new ArrayList<ContentModel>();
				ArrayList<ContentModel> entertainmentData = new ArrayList<ContentModel>();
				ArrayList<ContentModel> singleGraphicData = new ArrayList<ContentModel>();
				ContentModel bottomLayoutData = null;
				// The update methods below read fixed positions. Each runs only when its list holds
				// its full count (10, 10, 6, 2, 5, 5 and 2), and the bottom item only when it is
				// non-null. After a shorter response, or a null entry, a tab section left out stays
				// hidden and any other section keeps what it showed.
				int size = models.size();
				for(int i = 0; i < size; i++){
					ContentModel contentModel = models.get(i);
					if(contentModel == null){
						continue;
					}
					// The position in the response decides the section: 0 is skipped, 1 to 4 go to
					// viewPagerData, 5 to 14 to datas_tab1, 15 to 24 to datas_tab2, 25 to 30 to
					// futureExclusiveData, 31 and 32 to videoData, 33 to 37 to educationData, 38
					// to 42 to entertainmentData, 43 and 44 to singleGraphicData, and 45 to
					// bottomLayoutData. Anything past 45 is ignored. A null entry is skipped but
					// still uses up its index, so its section ends up one item short.
					if(i == 0){
						//跳过第一条
					}else if(i > 0 && i < 5){
						//焦点图
						viewPagerData.add(contentModel);
					}else if(i > 4 && i < 15){
						//幼儿、小学
						datas_tab1.add(contentModel);
					}else if(i > 14 && i < 25){
						//中学、红领巾
						datas_tab2.add(contentModel);
					}else if(i > 24 && i < 31){
						//未来独家以及未来评说
						futureExclusiveData.add(contentModel);
					}else if(i > 30 && i < 33){
						//视频
						videoData.add(contentModel);
					}else if(i > 32 && i < 38){
						//教育
						educationData.add(contentModel);
					}else if(i > 37 && i < 43){
						//娱乐
						entertainmentData.add(contentModel);
					}else if(i > 42 && i < 45){
						//单图文
						singleGraphicData.add(contentModel);
					}else if(i == 45){
						//底部
						bottomLayoutData = contentModel;
					}
				}

				//初始化焦点图
				if(!viewPagerData.isEmpty()){

					//刚进入时显示第一条数据
					ContentModel model = viewPagerData.get(0);
					// Item 0's title matches slot 0, the slot shown at the starting page of 400.
					if(model != null && model.getTITLE() != null){
						description.setText(model.getTITLE());
					}
					//对ImageView进行赋值
					int pagerSize = viewPagerData.size();
					// Images are set here only when there are at least four items. With one to
					// three, nothing is assigned here, and setDotBackground loads each slot's
					// picture as it is selected.
					if(pagerSize >= imgViews.length) {
						for (int i = 0; i < imgViews.length; i++) {
							// No null check is needed, because the split loop skips null entries
							// before they reach viewPagerData.
							ImageLoader.getInstance().displayImage(viewPagerData.get(i).getTHEME_PIC(), imgViews[i], options);
						}
					}
				}

				//初始化各选项卡布局
				initTab1();
				initTab2();
				initFutureExclusiveItem();

				//更新幼儿以及小学布局
				if(datas_tab1.size() == 10){
					updateTab1Data(datas_tab1);
				}

				//更新中学以及红领巾布局
				if(datas_tab2.size() == 10){
					updateTab2Data(datas_tab2);
				}

				//更新未来独家以及未来评说布局
				if(futureExclusiveData.size() == 6){
					updateFutureExclusiveData(futureExclusiveData);
				}

				//更新视频布局
				if(videoData.size() == 2){
					updateVideoLayout(videoData);
				}

				//更新教育布局
				if(educationData.size() == 5){
					updateEducationLayout(educationData);
				}

				//更新娱乐布局
				if(entertainmentData.size() == 5){
					updateEntertainmentLayout(entertainmentData);
				}

				//更新单图文布局
				if(singleGraphicData.size() == 2){
					updateSingleGraphicLayout(singleGraphicData);
				}

				//更新底部布局
				if(bottomLayoutData != null){
					updateBottomLayout(bottomLayoutData);
				}
			}
		}
	};

	/**
	 * This runs on a worker thread. On success, models is replaced and the handler rebuilds every
	 * section from it. Empty input, a null parse result or an exception keep models as it was, and
	 * the message still ends the refresh and hides the loading image.
	 */
	private void handleData(String str){
		// A null or empty body skips parsing but still falls through to the message below.
		if(!TextUtils.isEmpty(str)){
			try{
				//解析首页数据
				TypeToken<ResultModel<ContentModel>> typeToken = new TypeToken<ResultModel<ContentModel>>(){};
				ResultModel<ContentModel> rm = ResultParser.parseJSON(str, typeToken);
				if(rm != null){
					// Replaced only when parsing yields a result. A null result from the parser or
					// an exception keeps the earlier list.
					models = rm.getData();
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		handler.sendEmptyMessage(0);
	}

	/**首页网络数据抓取*/
	private void downData(){

		// The response goes through one chain: a new thread trims it, caches it to disk, then
		// parses it and posts to the handler. Nothing in this callback touches views except the
		// error path.
		ResultCallBack callBack = new ResultCallBack() {

			@Override
			public void handleSuccess(final String s) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty body neither writes the cache nor calls handleData, so no
						// handler message is sent.
						if(!TextUtils.isEmpty(s)){

							//缓存处理数据（用于断网时获取数据）
							String str = s.substring(1,s.length()-1);
							String path = FileUtils.getCacheDir(getActivity(), "Offline");
							if(!TextUtils.isEmpty(path)){
								// File name shared with the offline read in onActivityCreated.
								// Each successful fetch overwrites the previous cache.
								File file = new File(path, "home.json");
								FileUtils.writeString2File(file, str);
							}

							handleData(str);
						}
					}
				}).start();
			}

			@Override
			public void handleError() {
				// On error only the pull indicator ends. models and every shown section stay as
				// they were.
				mPullRefreshScrollView.onRefreshComplete();
			}
		};

		// The query parameters choose the home page feed. The response positions the handler
		// splits on depend on this request.
		String url = "http://m.portal.example/servlet/info?isIndex=y&cid=46";

		VolleyUtils.getString(getActivity(), url, Request.Method.GET, callBack, false, null);
	}

	@Override
	public void onClick(View v) {

		// The intent is built before the id is known, so every case shares it and the default case
		// simply discards it.
		Intent intent = new Intent(getActivity(),WebViewActivity.class);

		switch (v.getId()) {

			case R.id.headline_layout:
				//头条
				ContentModel model = (ContentModel)v.getTag();
				if(model != null){
					String title = model.getTITLE();
					String url = model.getURL();
					String content = model.getSUMMARY();
					String imgUrl = model.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						// The item URL is encoded as the url parameter. A null URL is passed on as
						// null.
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				// Called right after startActivity so the slide animation applies to this
				// transition rather than to the default one.
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.video_layout1:
				// Set by updateVideoLayout. The same extras and URL wrapping as the headline case
				// follow.
				ContentModel model3 = (ContentModel)v.getTag();
				if(model3 != null){
					String title = model3.getTITLE();
					String url = model3.getURL();
					String content = model3.getSUMMARY();
					String imgUrl = model3.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.video_layout2:
				ContentModel model4 = (ContentModel)v.getTag();
				if(model4 != null){
					String title = model4.getTITLE();
					String url = model4.getURL();
					String content = model4.getSUMMARY();
					String imgUrl = model4.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.layout_single_graphic1:
				// Set by updateSingleGraphicLayout on the first single-graphic block.
				ContentModel contentModel1 = (ContentModel)v.getTag();
				if(contentModel1 != null){
					String title = contentModel1.getTITLE();
					String url = contentModel1.getURL();
					String content = contentModel1.getSUMMARY();
					String imgUrl = contentModel1.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.layout_single_graphic2:
				ContentModel contentModel2 = (ContentModel)v.getTag();
				if(contentModel2 != null){
					String title = contentModel2.getTITLE();
					String url = contentModel2.getURL();
					String content = contentModel2.getSUMMARY();
					String imgUrl = contentModel2.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.layout_bottom:
				// Set by updateBottomLayout, which the handler calls only for a non-null item at
				// response position 45.
				ContentModel contentModel3 = (ContentModel)v.getTag();
				if(contentModel3 != null){
					String title = contentModel3.getTITLE();
					String url = contentModel3.getURL();
					String content = contentModel3.getSUMMARY();
					String imgUrl = contentModel3.getTHEME_PIC();
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					if(url != null){
						url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					}
					intent.putExtra("url", url);
					intent.putExtra("imgUrl", imgUrl);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			default:
				break;
		}
	}

	/**
	 * Shared by the education and entertainment sections. Both layouts use the same child ids, so
	 * this one switch serves both. The view itself carries the item, so the listener does not need
	 * to know which section it belongs to.
	 */
	class EducationLayoutListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getActivity(),WebViewActivity.class);

			switch (v.getId()) {
				case R.id.imageView1:
					// Image cards store the item under the img_click_url key rather than as the
					// plain tag. Reading getTag() here would return null and open the page without
					// extras.
					ContentModel model1 = (ContentModel)v.getTag(R.id.img_click_url);
					if(model1 != null){
						String title = model1.getTITLE();
						String url = model1.getURL();
						String content = model1.getSUMMARY();
						String imgUrl = model1.getTHEME_PIC();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						if(url != null){
							url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				case R.id.imageView2:
					ContentModel model2 = (ContentModel)v.getTag(R.id.img_click_url);
					if(model2 != null){
						String title = model2.getTITLE();
						String url = model2.getURL();
						String content = model2.getSUMMARY();
						String imgUrl = model2.getTHEME_PIC();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						if(url != null){
							url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				case R.id.tv1:
					// Text lines use the plain tag, set in updateEducationLayout and
					// updateEntertainmentLayout.
					ContentModel model3 = (ContentModel)v.getTag();
					if(model3 != null){
						String title = model3.getTITLE();
						String url = model3.getURL();
						String content = model3.getSUMMARY();
						String imgUrl = model3.getTHEME_PIC();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						if(url != null){
							url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				case R.id.tv2:
					ContentModel model4 = (ContentModel)v.getTag();
					if(model4 != null){
						String title = model4.getTITLE();
						String url = model4.getURL();
						String content = model4.getSUMMARY();
						String imgUrl = model4.getTHEME_PIC();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						if(url != null){
							url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				case R.id.tv3:
					ContentModel model5 = (ContentModel)v.getTag();
					if(model5 != null){
						String title = model5.getTITLE();
						String url = model5.getURL();
						String content = model5.getSUMMARY();
						String imgUrl = model5.getTHEME_PIC();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						if(url != null){
							url = "http://m.portal.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", imgUrl);
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					break;

				default:
					break;
			}
		}
	}

}
