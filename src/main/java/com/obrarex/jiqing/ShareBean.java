/*
 * Plain holder for a share's title, text, page url and image url, all set once by the constructor.
 */
package com.obrarex.jiqing;

/**
 * 分享内容
 */
public class ShareBean {
	public String title;
	public String content;
	public String url;
	public String imgUrl;

	public ShareBean(String title, String content, String url, String imgUrl) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.imgUrl = imgUrl;
	}
}
