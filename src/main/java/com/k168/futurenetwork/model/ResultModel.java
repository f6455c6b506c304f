/*
 * Generic server reply with getters only. No setter or constructor assigns the fields, so any
 * field left unset reads as null.
 */
package com.k168.futurenetwork.model;

import java.util.ArrayList;

/**
 * 服务器返回的通用结果：error为"0"表示成功，msg为提示信息，data为数据列表
 */
public class ResultModel<T> {

	private String error;
	private String msg;
	private ArrayList<T> data;

	public String getError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<T> getData() {
		return data;
	}
}
