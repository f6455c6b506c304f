/*
 * Holds one home tab page as strings that never change after construction. Items 1 and 2 each pair
 * an image, a link and a description. Items 3 to 5 each pair a text with a link, as
 * HomePageRadioAdapter reads them.
 */
package com.k168.futurenetwork.model;

/**
 * 首页选项卡的一页：两条图文(图片、链接、描述)和三条文字(标题、链接)
 */
public class HomePageTabModel {

	private String img1, img2;
	private String url1, url2;
	private String description1, description2;
	private String text3, text4, text5;
	private String url3, url4, url5;

	/**
	 * The argument order is both images, both URLs, both descriptions, the three texts, then their
	 * three URLs. Every argument is a String, so swapped arguments still compile.
	 */
	public HomePageTabModel(String img1, String img2, String url1, String url2, String description1,
			String description2, String text3, String text4, String text5, String url3, String url4,
			String url5) {
		this.img1 = img1;
		this.img2 = img2;
		this.url1 = url1;
		this.url2 = url2;
		this.description1 = description1;
		this.description2 = description2;
		this.text3 = text3;
		this.text4 = text4;
		this.text5 = text5;
		this.url3 = url3;
		this.url4 = url4;
		this.url5 = url5;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getUrl1() {
		return url1;
	}

	public String getUrl2() {
		return url2;
	}

	public String getDescription1() {
		return description1;
	}

	public String getDescription2() {
		return description2;
	}

	public String getText3() {
		return text3;
	}

	public String getText4() {
		return text4;
	}

	public String getText5() {
		return text5;
	}

	public String getUrl3() {
		return url3;
	}

	public String getUrl4() {
		return url4;
	}

	public String getUrl5() {
		return url5;
	}
}
