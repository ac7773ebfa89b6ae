/*
 * Link and image address that MZSDK.onShareResult passes to the game together with the success
 * flag.
 */
package com.evletix.mzsdk;

/**
 * 分享参数: 链接或图片地址
 */
public class ShareParams {
	private final String url;
	private final String imgUrl;

	public ShareParams(String url, String imgUrl) {
		this.url = url;
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
