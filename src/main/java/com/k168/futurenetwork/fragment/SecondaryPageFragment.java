/*
 * Shows one content channel as a pull-to-refresh list, optionally headed by a four-image carousel.
 * Online, downData and downImages fetch JSON through Volley, worker threads parse it in handleData
 * and handleImgData, and results reach the views only through the handler: what 0 for the
 * carousel, what 1 for the list. Offline, it reads cached JSON files or SecondPageDBHelper rows
 * instead. pageNo is shared state: each online parse advances it, pull-down resets it to 1 and
 * pull-up reuses it. The carousel reuses four ImageViews across a ViewPager of Integer.MAX_VALUE
 * pages, reducing every position modulo four.
 */
package com.k168.futurenetwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.activity.WebViewActivity;
import com.k168.futurenetwork.adapter.SecondaryPageAdapter;
import com.k168.futurenetwork.dbhelper.SecondPageDBHelper;
import com.k168.futurenetwork.model.ContentModel;
import com.k168.futurenetwork.model.ResultModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每个子页面
 */
public class SecondaryPageFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	private ListView listView;
	private SecondaryPageAdapter adapter;
	/**
	 * menuId is the cid request parameter and the key for DB rows and saved refresh times, code
	 * selects the list request, and imgCode names the carousel request and the offline cache
	 * paths.
	 */
	private String menuId, code;
	/**
	 * Shared with SecondaryPageAdapter and changed only on the main thread, in handler case 1 or
	 * in the offline branch of onActivityCreated.
	 */
	private ArrayList<ContentModel> datas = new ArrayList<ContentModel>();
	private PullToRefreshListView mPullDownView;
	/**
	 * Next page to request; handleData raises it after each online parse, so after the first page
	 * it is 2.
	 */
	private int pageNo = 1; // 加载更多
	private View header;
	/**
	 * When true the carousel header is attached to the list and focus.json is read offline.
	 */
	private boolean hasFocusImg;
	private SecondPageDBHelper pageDBHelper;
	private DisplayImageOptions options;

	private String imgCode;
	/**
	 * Its length, 4, fixes how many carousel ImageViews exist and must match the four dots.
	 */
	private int[] drawableArrays = { R.drawable.ic_loading,
			R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading };

	private ViewPager viewpager;
	/**
	 * Carousel items from the latest what 0 message; null until one arrives, so click and
	 * selection code check it first.
	 */
	private ArrayList<ContentModel> viewPagerData;
	private ImageView[] imgViews;
	private TextView description;
	private ImageView[] dots;
	/**
	 * Always position % 4, so it ranges from 0 to 3.
	 */
	private int selected_ = 0;
	private View secondary_page;
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the arguments bundle to be set by whoever creates the fragment; an absent
		// string key yields null.
		hasFocusImg = getArguments().getBoolean("hasFocusImg");
		menuId = getArguments().getString("menuId");
		code = getArguments().getString("code");
		imgCode = getArguments().getString("imgCode");

		// Created on the main thread in onCreate, so messages sent from worker threads and the
		// Timer are handled there. what 0 carries focus-image items, and what 1 carries list items
		// to append, after emptying the list first when arg1 is 1.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					viewPagerData = (ArrayList<ContentModel>) msg.obj;
					if (viewPagerData != null && !viewPagerData.isEmpty()) {
						ContentModel model = viewPagerData.get(0);// 默认第一个实体为准TITLE(文字描述)
						if (model != null && model.getTITLE() != null) {
							description.setText(model.getTITLE());
						}
						int pagerSize = viewPagerData.size();
						// Images load here only when at least four items arrived; with three items
						// the loop is skipped and images appear only as pages are selected through
						// setDotBackground.
						if (pagerSize >= imgViews.length) {
							for (int i = 0; i < imgViews.length; i++) {
								// 优先使用离线缓存的图片
								String path = viewPagerData.get(i).getTHEME_PIC();
								if (path != null && !path.startsWith("http")) {
									String localPath = FileUtils.getCacheDir(getActivity(),
											"Offline/" + imgCode + "/images") + "/" + path;
									File file = new File(localPath);
									if (file.exists()) {
										path = "file:///" + localPath;
									}
								}
								ImageLoader.getInstance().displayImage(
										path, imgViews[i], options);
							}
						}
					}
					break;
				case 1:
					ArrayList<ContentModel> cms = (ArrayList<ContentModel>) msg.obj;
					// sendEmptyMessage(1) leaves arg1 0 and obj null, so it only notifies the
					// adapter and stops the refresh spinner without changing datas.
					if (msg.arg1 == 1) {
						datas.clear();
					}
					if (cms != null) {
						datas.addAll(cms);
					}
					adapter.notifyDataSetChanged();
					mPullDownView.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("onCreateView", "----------------");
		secondary_page = inflater.inflate(R.layout.secondary_page_activity,
				container, false);
		// Created before initView and onActivityCreated, which both rely on it being set.
		pageDBHelper = new SecondPageDBHelper(getActivity());
		initView(secondary_page);
		return secondary_page;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("onActivityCreated", "----------------");
		initDisplayImageOptions();
		// The network check decides between fetching fresh data and reading the offline cache.
		if (CommonUtils.isOpenNetwork(getActivity())) {
			downData(false);
			downImages();
		} else {
			// Offline list cache lives at Offline/<imgCode>/<imgCode>.json, with focus.json in the
			// same folder.
			final String filePath = FileUtils.getCacheDir(getActivity(), "Offline")
					+ "/" + imgCode + "/" + imgCode + ".json";
			final File file = new File(filePath);
			if (file.exists()) {
				// File reading and parsing run off the main thread; results reach the UI only
				// through handler messages. The cached list counts as page one.
				pageNo++;
				new Thread() {
					public void run() {
						super.run();
						String strJson = FileUtils.readFile(filePath);
						if (!TextUtils.isEmpty(strJson)) {
							// isMore false makes the handler replace datas; offline, handleData
							// leaves pageNo and the DB untouched.
							handleData(strJson, false);
						}
						if (hasFocusImg) {
							String focus = FileUtils.getCacheDir(getActivity(),
									"Offline")
									+ "/"
									+ imgCode
									+ "/"
									+ "focus.json";
							if (!TextUtils.isEmpty(focus)) {
								File focusFile = new File(focus);
								if (focusFile.exists()) {
									String focusJson = FileUtils
											.readFile(focus);
									if (!TextUtils.isEmpty(focusJson)) {
										handleImgData(focusJson);
									}
								}
							}
						}
					}
				}.start();
			} else {
				// Fallback when no cached JSON exists: the rows handleData saved for this menuId,
				// read on the main thread.
				datas.addAll(pageDBHelper.getSecondPageListAll(menuId));
				pageNo++;
				String path = FileUtils.getCacheDir(getActivity(), "Offline");
				if (!TextUtils.isEmpty(path)) {
					// This is the file downImages writes; handleImgData ignores an empty string.
					String imgFilePath = path + "/" + imgCode + "Img.json";
					String s = FileUtils.readFile(imgFilePath);
					handleImgData(s);
				}
				// Empty message so the adapter shows the rows just added and the refresh view
				// resets.
				handler.sendEmptyMessage(1);
			}

		}
	}

	private void initDisplayImageOptions() {
		// Shared by the handler's carousel loads and setDotBackground; RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.ic_loading) // resource or
																// drawable
				.showImageOnFail(R.drawable.ic_loading) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mPullDownView = (PullToRefreshListView) view
				.findViewById(R.id.listView);
		listView = mPullDownView.getRefreshableView();
		// The header is inflated and wired even when hasFocusImg is false, so carousel fields are
		// never null; it is only added to the list when hasFocusImg is true.
		header = getActivity().getLayoutInflater().inflate(
				R.layout.list_header, null);
		initViewpager(header);
		if (hasFocusImg) {
			listView.addHeaderView(header);

			if (CommonUtils.isOpenNetwork(getActivity())) {
				downImages();
			}
		}
		adapter = new SecondaryPageAdapter(getActivity(), datas, imgCode);
		listView.setAdapter(adapter);
		// 有快速滚动的情况下，滚动不加载图片
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		listView.setOnScrollListener(listener);

		mPullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!CommonUtils.isOpenNetwork(getActivity())) {
							mPullDownView.onRefreshComplete();
							UniversalUtils.showToast(getActivity(), "请检查您的网络是否正常！");
						} else {
							// These preferences map each menuId to its last refresh time in
							// milliseconds, stored as text.
							SharedPreferences sp = getActivity()
									.getSharedPreferences("futureNetWork",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = null;
							long nowTime = System.currentTimeMillis();
							// On the first refresh for this menuId the current time is stored
							// before the label is built, so the label never reads an empty value.
							if (TextUtils.isEmpty(sp
									.getString(menuId, ""))) {
								editor = sp.edit();
								editor.putString(menuId, nowTime + "");
								editor.commit();
							}
							mPullDownView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后更新："
													+ UniversalUtils
															.getHoursOrDaysAgo(sp
																	.getString(
																			menuId,
																			"")));

							// Overwritten after the label is built, so the next pull shows the
							// time since this one.
							editor = sp.edit();
							editor.putString(menuId, nowTime + "");
							editor.commit();

							// A pull-down restarts from page one, and the handler then clears datas
							// because isMore is false.
							pageNo = 1;
							downData(false);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!CommonUtils.isOpenNetwork(getActivity())) {
							mPullDownView.onRefreshComplete();
							UniversalUtils.showToast(getActivity(), "请检查您的网络是否正常！");
						} else {
							mPullDownView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("");
							// Pull-up keeps the current pageNo, which the previous online load or
							// the offline list already advanced, and the result is appended.
							downData(true);
						}
					}
				});

	}

	/**
	 * 下载图片
	 */
	private void downImages() {
		// A successful response is saved to Offline/<imgCode>Img.json on a worker thread and then
		// parsed; the handler shows the images.
		ResultCallBack callBack = new ResultCallBack() {
			@Override
			public void handleSuccess(final String result) {
				if (!TextUtils.isEmpty(result)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							System.out.println("downImages=====" + "\n"
									+ result);
							String path = FileUtils.getCacheDir(getActivity(),
									"Offline");
							if (!TextUtils.isEmpty(path)) { // 缓存离线数据
								File file = new File(path, imgCode + "Img.json");
								FileUtils.writeString2File(file, result);
							}
							handleImgData(result);
						}
					}).start();

				}
			}

			@Override
			public void handleError() {
				// Errors only stop the spinner; carousel contents stay as they were.
				mPullDownView.onRefreshComplete();
			}
		};
		// The carousel request uses imgCode as code and has no paging parameters.
		VolleyUtils.getString(getActivity(),
				"http://m.portal.example/servlet/info?isIndex=n&code=" + imgCode, Request.Method.GET,
				callBack, false, null);
	}

	/**
	 * 下载页面的数据信息
	 * 
	 * @param isMore
	 */
	private void downData(final boolean isMore) {
		// Success hands parsing to a new thread; an empty response does nothing, leaving the
		// refresh view as it was.
		ResultCallBack callBack = new ResultCallBack() {

			@Override
			public void handleSuccess(final String result) {
				if (!TextUtils.isEmpty(result)) {
					System.out.println("downData =====" + "\n" + result);
					new Thread(new Runnable() {

						@Override
						public void run() {
							handleData(result, isMore);
						}
					}).start();

				}
			}

			@Override
			public void handleError() {
				mPullDownView.onRefreshComplete();
			}
		};
		// Ten items per page; pageNo is read when the request is built, so it reflects the last
		// successful online parse.
		VolleyUtils.getString(getActivity(), "http://m.portal.example/servlet/info?isIndex=n&code="
				+ code + "&cid=" + menuId + "&pageNo=" + pageNo
				+ "&pageSize=10", Request.Method.GET, callBack, false, null);

	}

	/**
	 * 处理页面Data
	 * 
	 * @param json
	 */
	private void handleData(String json, final boolean isMore) {
		// The first and last characters of the response are dropped before parsing, so a body of n
		// characters leaves n - 2 for ResultParser.
		String jsonBody = json.substring(1, json.length() - 1);
		try {
			TypeToken<ResultModel<ContentModel>> typeToken = new TypeToken<ResultModel<ContentModel>>() {
			};
			ResultModel<ContentModel> rm = ResultParser.parseJSON(jsonBody,
					typeToken);
			if (rm != null) {
				final ArrayList<ContentModel> cms = rm.getData();
				// pageNo advances only when online; once a first-page load makes it 2, this
				// menuId's DB rows are replaced with that page for offline use.
				if (CommonUtils.isOpenNetwork(getActivity())) {
					pageNo++;
					if (pageNo == 2) {
						pageDBHelper.delete(menuId); // 删除该类所有
						pageDBHelper.insertAll(cms, menuId);
					}
				}
				// The list update is posted to the handler 1.5 seconds later, so the adapter is
				// emptied (when isMore is false), filled and notified on the main thread while
				// handleData itself runs on a worker thread. The timer ends after its one task.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Message message = handler.obtainMessage(1);
						message.obj = cms;
						message.arg1 = isMore ? 0 : 1;
						message.sendToTarget();
						timer.cancel();
					}
				}, 1500);

			} else {
				// A null parse result or any exception still sends an empty what 1, so the
				// pull-to-refresh spinner stops.
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 处理滚动图的Data
	 * 
	 * @param json
	 */
	private void handleImgData(String json) {
		if (!TextUtils.isEmpty(json)) {
			String jsonBody = json.substring(1, json.length() - 1);
			try {
				TypeToken<ResultModel<ContentModel>> typeToken = new TypeToken<ResultModel<ContentModel>>() {
				};
				ResultModel<ContentModel> rm = ResultParser.parseJSON(jsonBody,
						typeToken);
				if (rm != null) {
					ArrayList<ContentModel> cms = rm.getData();
					// cms may hold fewer than four items; the handler then skips its initial image
					// loads.
					Message message = handler.obtainMessage(0);
					message.obj = cms;
					message.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels pending Volley requests tagged with the host activity; a response already handed
		// to a worker thread still posts to the handler.
		PsdApplication.queue.cancelAll(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PsdApplication.queue.cancelAll(getActivity());
	}

	/**
	 * 初始化Viewpager
	 */
	private void initViewpager(View view) {

		ImageView dot1 = (ImageView) view.findViewById(R.id.dot1);
		dot1.setEnabled(true);
		ImageView dot2 = (ImageView) view.findViewById(R.id.dot2);
		dot1.setEnabled(false);
		ImageView dot3 = (ImageView) view.findViewById(R.id.dot3);
		dot1.setEnabled(false);
		ImageView dot4 = (ImageView) view.findViewById(R.id.dot4);
		dot1.setEnabled(false);
		dots = new ImageView[] { dot1, dot2, dot3, dot4 };

		description = (TextView) view.findViewById(R.id.description);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// 初始化图片资源
		imgViews = new ImageView[drawableArrays.length];
		for (int i = 0; i < drawableArrays.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imgViews[i] = imageView;
			imageView.setBackgroundResource(drawableArrays[i]);
		}
		// Every page the adapter hands out is one of the four ImageViews in imgViews.
		viewpager.setAdapter(new FocusPictureAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewpager.setOnPageChangeListener(this);
		// FocusPictureAdapter reports Integer.MAX_VALUE pages, so starting at 4 * 100 = 400 lets
		// the user swipe left as well as right; 400 % 4 = 0 keeps the first image and the first
		// dot in step.
		viewpager.setCurrentItem(imgViews.length * 100);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) { // 此方法有滑动ViewPage

		// 设置图片滚动指示器背景
		selected_ = position % imgViews.length;
		setDotBackground(selected_);
	}

	public class FocusPictureAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Positions are reduced modulo 4, so four ImageViews serve every page.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the shared ImageView for position % 4; instantiateItem adds it back when that
		 * position comes into range again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(imgViews[position
					% imgViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Warning：不要在这里调用removeView
			int index = position % imgViews.length;
			ImageView imgView = imgViews[index];

			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The index tag lets the click listener find its item without capturing the position.
			imgView.setTag(R.id.view_pager_index, Integer.valueOf(index));

			// 在这里将事件传入

			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v
							.getTag(R.id.view_pager_index);
					// An index beyond the loaded items, such as 3 when only three arrived, does
					// nothing.
					if (viewPagerData != null && index < viewPagerData.size()) { // 跳到Webview的界面传相应参数
						ContentModel contentModel = viewPagerData.get(index);
						if (contentModel != null
								&& contentModel.getURL() != null) {
							Intent intent = new Intent(getActivity(),
									WebViewActivity.class);
							String title = contentModel.getTITLE();
							String url = contentModel.getURL();
							String content = contentModel.getSUMMARY();
							String imgUrl = contentModel.getTHEME_PIC();
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							if (url != null) {
								// Online, the item URL is encoded as the template endpoint's url
								// parameter. Offline, a cached page named by
								// UniversalUtils.byteMd5(url, true) is preferred, with the online
								// address as fallback.
								if (CommonUtils.isOpenNetwork(getActivity())) {
									// Online, the page is always served through the template
									// endpoint.
									url = "http://m.portal.example/templateContent.do?actions=query&source=app&url="
											+ Uri.encode(url);
								} else {
									String fileName = UniversalUtils
											.byteMd5(url, true);
									String path = FileUtils.getCacheDir(
											getActivity(), "Offline/" + imgCode
													+ "/")
											+ fileName + ".html";
									File file = new File(path);
									if (file.exists()) {
										url = "file:///" + path;
									} else {
										url = "http://m.portal.example/templateContent.do?actions=query&source=app&url="
												+ Uri.encode(url);
									}
								}
							}
							intent.putExtra("url", url);
							intent.putExtra("imgUrl", imgUrl);
							startActivity(intent);
							// Applied right after startActivity so the web page slides in from the
							// right.
							getActivity().overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}

					}

				}

			});

			((ViewPager) container).addView(imgView, 0);

			return imgView;
		}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectIndex
	 */
	private void setDotBackground(int selectIndex) {
		// 设置滚动图片的标题和图片
		if (viewPagerData != null && selectIndex < viewPagerData.size()) {
			// Reached only when selectIndex is within the loaded items; each selection refreshes
			// the title and reloads that page's image.
			ContentModel contentModel = viewPagerData.get(selectIndex);
			if (contentModel != null) {
				if (contentModel.getTITLE() != null) {
					description.setText(contentModel.getTITLE());// 设置滚动图片下面内容
				}
				String path = contentModel.getTHEME_PIC();
				if (path != null && !path.startsWith("http")) {
					String localPath = FileUtils.getCacheDir(getActivity(),
							"Offline/" + imgCode + "/images") + "/" + path;
					File file = new File(localPath);
					if (file.exists()) {
						path = "file:///" + localPath;
					}
				}
				// The image reloads on every selection; the memory and disk caching set in options
				// keeps repeated loads of the same path cheap.
				ImageLoader.getInstance().displayImage(path,
						imgViews[selectIndex], options);
			}
		}

		// Exactly one dot ends enabled, the one matching selectIndex from 0 to 3.
		for (int i = 0; i < dots.length; i++) {
			if (i == selectIndex) {
				dots[i].setEnabled(true); // 选中
			} else {
				dots[i].setEnabled(false);
			}
		}
	}
}
