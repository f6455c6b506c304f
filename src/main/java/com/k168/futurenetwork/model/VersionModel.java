/*
 * Version reply with boxed Integer fields, so an absent vno or isUpdate reads as null, and
 * unboxing it throws NullPointerException.
 */
package com.k168.futurenetwork.model;

/**
 * 版本信息：vno为新版本的versionCode，isUpdate为1表示强制更新，url为安装包地址，version为版本名称
 */
public class VersionModel {

	private Integer vno;
	private Integer isUpdate;
	private String url;
	private String version;

	public Integer getVno() {
		return vno;
	}

	public Integer getIsUpdate() {
		return isUpdate;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}
}
