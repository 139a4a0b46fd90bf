package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/** Stand-in for ShareSDK's one-key share: hands the title, text, image and link to the phone's own share sheet. */
public class OnekeyShare {

	private String title;
	private String text;
	private String imageUrl;
	private String url;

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

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + imageUrl + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
