/*
 * Builds a five-tab screen whose tab contents are separate activities, switched by a radio group
 * instead of the TabHost's own indicators. onCreate hides the title bar, keeps the screen on,
 * inflates the layout, then registers the tabs. Only the first tab's intent carries the extras
 * this activity was started with. The radio listener maps each checked button id to a tab tag, so
 * the tags given to newTabSpec must match the ones used in the switch.
 */
package com.lanvovia.constellation.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.lanvovia.constellation.R;

public class TabButtomActivity extends TabActivity {
	/**
	 * Each tag is both the indicator label and the key the radio listener selects tabs by.
	 */
	private static final String TAB1 = "tab1";

	private static final String TAB2 = "tab2";

	private static final String TAB3 = "tab3";

	private static final String TAB4 = "tab4";

	private static final String TAB5 = "tab5";

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the platform rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.buttom_activity);

		tabHost = getTabHost();
		// The launching intent's extras go only to the gallery tab; the other four tabs start from
		// empty intents.
		Bundle bun = getIntent().getExtras();

		Intent intent = new Intent();
		intent.setClass(this, FlingGalleryActivity.class);
		intent.putExtras(bun);
		TabSpec tab1 = tabHost.newTabSpec(TAB1).setIndicator(TAB1).setContent(
				intent);

		Intent intent3 = new Intent();
		intent3.setClass(this, MatchActivity.class);
		TabSpec tab2 = tabHost.newTabSpec(TAB2).setIndicator(TAB2).setContent(
				intent3);

		Intent intent5 = new Intent();
		intent5.setClass(this, ShenSuan2Activity.class);
		TabSpec tab3 = tabHost.newTabSpec(TAB3).setIndicator(TAB3).setContent(
				intent5);

		Intent intent7 = new Intent();
		intent7.setClass(this, GossipActivity.class);
		TabSpec tab4 = tabHost.newTabSpec(TAB4).setIndicator(TAB4).setContent(
				intent7);

		Intent intent9 = new Intent();
		intent9.setClass(this, MoreActivity.class);
		TabSpec tab5 = tabHost.newTabSpec(TAB5).setIndicator(TAB5).setContent(
				intent9);
		
		// Tabs are added in this order, and the first one added becomes the current tab, so the
		// gallery shows first.
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		tabHost.addTab(tab5);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main_btns);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // An id outside these five cases leaves the current tab as it is; checking
                        // R.id.tab_3, for example, shows the tab registered under "tab3".
                        switch (checkedId) {
                            case R.id.tab_1:
                                tabHost.setCurrentTabByTag(TAB1);
                                break;
                            case R.id.tab_2:
                                tabHost.setCurrentTabByTag(TAB2);
                                break;
                            case R.id.tab_3:
                                tabHost.setCurrentTabByTag(TAB3);
                                break;
                            case R.id.tab_4:
                                tabHost.setCurrentTabByTag(TAB4);
                                break;
                            case R.id.tab_5:
                                tabHost.setCurrentTabByTag(TAB5);
                                break;
                            default:
                                break;
                        }
                    }
                }
						);
	}

}
