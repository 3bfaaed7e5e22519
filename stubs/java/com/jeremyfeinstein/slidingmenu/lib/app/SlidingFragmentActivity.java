// Stand-in for SlidingMenu's SlidingFragmentActivity: a FragmentActivity whose window content is one SlidingMenu (content above, menu behind).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) { setContentView(getLayoutInflater().inflate(layoutResID, null)); }

	@Override
	public void setContentView(View v) { slidingMenu.setContent(v); }

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) { slidingMenu.setContent(v); }

	public void setBehindContentView(int layoutResID) { setBehindContentView(getLayoutInflater().inflate(layoutResID, null)); }

	public void setBehindContentView(View v) { slidingMenu.setMenu(v); }

	public SlidingMenu getSlidingMenu() { return slidingMenu; }

	public void toggle() { slidingMenu.toggle(); }

	/** Falls back to the behind view, so fragments can be put into containers of the menu. */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v == null && slidingMenu != null && slidingMenu.getMenu() != null) v = slidingMenu.getMenu().findViewById(id);
		return v;
	}
}
