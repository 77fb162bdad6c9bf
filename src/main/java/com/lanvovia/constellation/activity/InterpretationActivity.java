/*
 * Shows a list of almanac terms with their meanings. onCreate loads two matching string arrays,
 * turns each pair into a map and binds the maps to the list view through a SimpleAdapter.
 */
package com.lanvovia.constellation.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanvovia.constellation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黄历用语解释：列出宜忌里用到的各个用语及其含义
 */
public class InterpretationActivity extends EcmcActivity {
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_day_list);
		showTop1(getString(R.string.jieshi));

		// 用语与解释按相同顺序存放
		Resources resource = getResources();
		String[] names = resource.getStringArray(R.array.mz_name);
		String[] details = resource.getStringArray(R.array.mz_details);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The loop runs over names, so details needs at least names.length entries. Entry i of
		// both arrays makes row i.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("details", details[i]);
			list.add(map);
		}

		listView = (ListView) findViewById(R.id.sbis_list);
		// The keys "name" and "details" go, in that order, to the two text views of each
		// luck_day_item row.
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.luck_day_item,
				new String[] { "name", "details" },
				new int[] { R.id.an_men_text, R.id.an_men_details }));
	}
}
