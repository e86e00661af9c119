// Stand-in for ShareSDK's OnekeyShare: hands the share to Android's own share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private String site;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The sharing site's name: the share sheet's title. */
	public void setSite(String site) {
		this.site = site;
	}

	/** The share sheet has no place for the site's url. */
	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text + "\n" + url + (imageUrl == null ? "" : "\n" + imageUrl));
		context.startActivity(Intent.createChooser(send, site));
	}
}
