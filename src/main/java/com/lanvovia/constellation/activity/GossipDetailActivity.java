/*
 * Shows one gossip item: the title extra goes into a TextView, and the content extra is rendered
 * in a WebView as UTF-8 HTML with no base URL. Both extras come from the intent that
 * GossipActivity builds.
 */
package com.lanvovia.constellation.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvovia.constellation.R;

public class GossipDetailActivity extends EcmcActivity{

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.gossip_detail_activity);
		showTop1(getString(R.string.bagua));
		Bundle b = getIntent().getExtras();
		String content = b.getString("content");
		String title = b.getString("title");
		WebView webview = (WebView)this.findViewById(R.id.webview);
		webview.loadDataWithBaseURL(null, content,"text/html","UTF-8",null);
		TextView titleView = (TextView)this.findViewById(R.id.title);
		titleView.setText(title);
	}

}
