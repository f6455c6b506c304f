/*
 * Binds a list of ContentModel items to rows that show a title, a summary and an optional picture,
 * and opens WebViewActivity when a row is tapped. Pictures and pages come from the cache folder
 * "Offline/<imgCode>/" when they are local, and from the network otherwise. Each row view is
 * reused through a Holder tag. The row's ContentModel is stored under a second tag key, so the
 * click listener reads the item bound to that view at click time. All images go through the shared
 * ImageLoader instance, using the options built once in the constructor.
 */
package com.k168.futurenetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.k168.futurenetwork.R;
import com.k168.futurenetwork.activity.WebViewActivity;
import com.k168.futurenetwork.model.ContentModel;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 二级页面列表数据适配器
 */
public class SecondaryPageAdapter extends BaseAdapter {

	private ArrayList<ContentModel> datas;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Names the offline subfolder: images are looked up under Offline/<imgCode>/images/ and cached
	 * pages under Offline/<imgCode>/.
	 */
	private String imgCode;
	/**
	 * Built once and reused for every row. The loading drawable is shown while loading, for an
	 * empty URI and on failure, and RGB_565 uses two bytes per pixel instead of four.
	 */
	private final DisplayImageOptions options;

	public SecondaryPageAdapter(Activity activity, ArrayList<ContentModel> datas, String imgCode) {
		this.activity = activity;
		// The list is kept by reference, so changes made to it appear after notifyDataSetChanged
		// without creating a new adapter.
		this.datas = datas;
		this.imgCode = imgCode;
		inflater = LayoutInflater.from(activity);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading) // 当ImageView正在加载图片时，显示的图片
				.showImageForEmptyUri(R.drawable.ic_loading)// 未指定图片时显示的图片，即URI为空时
				.showImageOnFail(R.drawable.ic_loading) // 加载失败时显示的图片
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ContentModel getItem(int pos) {
		return datas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		Holder holder = null;
		// A new row is inflated once and its child views are cached in a Holder set as the default
		// tag. A recycled row gets its Holder back instead of calling findViewById again.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.secondary_page_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.summary = (TextView) convertView.findViewById(R.id.item_summary);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContentModel content = datas.get(pos);
		holder.title.setText(content.getTITLE());
		holder.summary.setText(content.getSUMMARY());
		// A row without a picture hides its ImageView; the else branch is needed because a
		// recycled row may still show the previous item's picture.
		if (!TextUtils.isEmpty(content.getTHEME_PIC())) {
			holder.img.setVisibility(View.VISIBLE);
			//如果是http开头一律按连接处理
			if (!content.getTHEME_PIC().startsWith("http")) {
				String imgName = "file:///" + FileUtils.getCacheDir(activity, "Offline/" + imgCode + "/images/")
						+ content.getTHEME_PIC();
				ImageLoader.getInstance().displayImage(imgName, holder.img, options);
			} else {
				ImageLoader.getInstance().displayImage(content.getTHEME_PIC(), holder.img, options);
			}
		} else {
			holder.img.setVisibility(View.GONE);
		}
		// This uses a key separate from the Holder tag, so both tags are kept, and because the
		// listener reads it from the clicked view, a recycled row always opens the item it
		// currently shows.
		convertView.setTag(R.id.secondary_adapter_url, content);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				ContentModel contentModel = (ContentModel) v.getTag(R.id.secondary_adapter_url);
				String title = contentModel.getTITLE();
				String url = contentModel.getURL();
				String content = contentModel.getSUMMARY();
				String imgUrl = contentModel.getTHEME_PIC();
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// url不为空再去判断使用哪种模式
				if (url != null) {
					//非空，判断网络模式
					if (CommonUtils.isOpenNetwork(activity)) {
						url = "http://m.news.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
					} else {
						String md5Url = UniversalUtils.byteMd5(url, true);
						String path = FileUtils.getCacheDir(activity, "Offline/" + imgCode + "/");
						String localPath = path + md5Url + ".html";
						File localFile = new File(localPath);
						if (localFile.exists()) {
							url = "file:///" + localPath;
						} else {
							url = "http://m.news.example/templateContent.do?actions=query&source=app&url=" + Uri.encode(url);
						}
					}
				}
				intent.putExtra("url", url);
				intent.putExtra("imgUrl", imgUrl);
				activity.startActivity(intent);
				// This runs right after startActivity so the new screen slides in from the right.
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		return convertView;
	}
	static class Holder {
		TextView title;
		TextView summary;
		ImageView img;
	}
}
