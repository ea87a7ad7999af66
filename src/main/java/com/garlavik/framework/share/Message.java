/*
 * Serializable holder of share content; KaixinWeibo sends comment and imageUrl, while RenRenWeibo
 * also reads fromType and url.
 */
package com.garlavik.framework.share;

import java.io.Serializable;

public class Message implements Serializable {
	public String summary;
	public String imageUrl;
	public String comment;
	public String title;

	public String filePath;
	public String site;
	public String playurl;
	public int nswb;
	public String format;

	// 类别
	public String fromType;

	// 微博链接
	public String fromurl;

	// 微博按钮的链接
	public String url;

	/**
	 * 来源
	 */
	public int type;

}
