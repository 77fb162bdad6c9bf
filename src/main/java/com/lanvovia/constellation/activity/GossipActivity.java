/*
 * Shows a list of gossip items fetched through BaguaRequest and opens GossipDetailActivity for the
 * tapped item. onCreate wires the views and the row click, creates the backing list, and only then
 * starts the request with the handler. The handler appends each returned TITLE/CONTENTS pair to
 * that list and binds a SimpleAdapter that shows only the titles. The click listener reads rows
 * back from the same list by position, so the list and the adapter must stay in step.
 */
package com.lanvovia.constellation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.adview.AdViewTargeting;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.service.request.BaguaRequest;
import com.lanvovia.constellation.util.JSONArray;
import com.lanvovia.constellation.util.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GossipActivity extends EcmcActivity implements AdViewInterface {
	private static final String TAG = GossipActivity.class.getSimpleName();
	private ListView listview = null;
	private SimpleAdapter saImageItems = null;
	private List<Map<String, Object>> lstImageItem = null;
	private BaguaRequest request = null;
    private ProgressBar pb = null;
	/**
	 * Runs each reply on the thread that created the activity. Every message first passes arg2 to
	 * removeRequest, and each path that reaches the end of the method hides the progress bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			GossipActivity.this.removeRequest(msg.arg2);

			switch (what) {
			case 300:
				if (object == null) {
					GossipActivity.this.showToast(R.string.str_neterror);
					break;
				}

				// Only a code of "0" counts as success. Any other code shows the network-error
				// toast, but the adapter below is still rebuilt from whatever rows the list
				// already holds.
				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if ("0".equalsIgnoreCase(reson)) {
						JSONArray jsonarry = json.getJSONArray("objlist");
						int length = jsonarry.length();
						if(length > 0) {
							for(int i = 0; i < length; i++) {
								JSONObject json1 = jsonarry.getJSONObject(i);
								final HashMap<String, Object> map2 = new HashMap<String, Object>();
								map2.put("title", json1.getString("TITLE"));
								map2.put("content", json1.getString("CONTENTS"));
								// Rows are appended, not replaced, so a second reply would add its
								// rows after the first.
								lstImageItem.add(map2);
							}
						    
						}else {
							GossipActivity.this.showToast(R.string.no_data);
						}
						
						
					}else {
						GossipActivity.this.showToast(R.string.str_neterror);
					}
					
					// If parsing throws, this rebinding is skipped, but the progress bar is still
					// hidden after the switch.
					saImageItems = new SimpleAdapter(GossipActivity.this, lstImageItem,// 数据源
							R.layout.gossip_item,// 显示布局
							new String[] { "title" }, new int[] { R.id.title });
					listview.setAdapter(saImageItems);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 310:
			case 311:
				GossipActivity.this.showToast(R.string.str_neterror);
				break;

			default:
				break;
			}
			GossipActivity.this.pb.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.gossip_activity);
		showTop1(getString(R.string.bagua));
		AdViewTargeting
				.setChannel(AdViewTargeting.Channel.GOOGLEMARKET);
		AdViewLayout adLayout = (AdViewLayout) findViewById(R.id.adview);
		adLayout.setAdViewInterface(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Bundle bundle = new Bundle();
				// arg2 is the clicked row position. It is a valid index here because the adapter
				// was built over lstImageItem itself.
				Map<String, Object> map = lstImageItem.get(arg2);
				String content = (String)map.get("content");
				String title = (String)map.get("title");
				bundle.putString("content", content);
				bundle.putString("title", title);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(GossipActivity.this, GossipDetailActivity.class);
				startActivity(intent);
			}
		});
		initProgressBar();
		// Must exist before getBaguaList is called, because the handler adds rows to it.
		lstImageItem = new ArrayList<Map<String, Object>>();
		request = new BaguaRequest();
		request.getBaguaList(handler);
	}
	
	private void initProgressBar(){
        pb = (ProgressBar) findViewById(R.id.ProgressBar);
	}
	
	@Override
	public void onClickAd() {
		Log.v(TAG, "onClickAd...");
	}
	
	@Override
	public void onDisplayAd() { 	
		Log.v(TAG, "onDisplayAd...");
	}
}
