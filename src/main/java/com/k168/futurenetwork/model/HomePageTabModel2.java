/*
 * Holds one page for HomePageRadioAdapter2 as strings that never change after construction, with
 * getters only.
 */
package com.k168.futurenetwork.model;

/**
 * 未来独家、未来评说的一页：一条图文(图片、链接、标题、概述)和两条文字(标题、链接)
 */
public class HomePageTabModel2 {

	private String img;
	private String url;
	private String title;
	private String summary;
	private String title2, title3;
	private String url2, url3;

	/**
	 * The two extra titles come before their URLs. Because every argument is a String, a mix-up
	 * compiles silently and pairs a title with the wrong link.
	 */
	public HomePageTabModel2(String img, String url, String title, String summary, String title2,
			String title3, String url2, String url3) {
		this.img = img;
		this.url = url;
		this.title = title;
		this.summary = summary;
		this.title2 = title2;
		this.title3 = title3;
		this.url2 = url2;
		this.url3 = url3;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle2() {
		return title2;
	}

	public String getTitle3() {
		return title3;
	}

	public String getUrl2() {
		return url2;
	}

	public String getUrl3() {
		return url3;
	}
}
