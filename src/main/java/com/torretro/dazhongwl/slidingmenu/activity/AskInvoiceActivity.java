/*
 * Shows two invoice pages in a swipeable pager, with two tab-like text views above it that switch
 * between them. onCreate binds the views and paints the tabs for page 0. It then calls init to
 * build the fragment list and adapter, attaches the adapter, and calls listener to wire the
 * clicks. A tab tap restyles both tabs and moves the pager. The page-change callback restyles them
 * again and shows tv_invoice only on page 0. Whichever tab matches the current page gets
 * regbtn_bgcolor text and its "_nor" drawable; the other gets white text and its "_pre" drawable.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.manager.AppActivityManager;

import java.util.ArrayList;
import java.util.List;

public class AskInvoiceActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private AskInvoiceCompleteFragment mFragment;
	private ViewPagerAdapter mAdapter;
	private TextView tv_com,tv_no;
	private ImageView iv_back;
	public TextView tv_invoice;
	private AskInvoiceUnCompleteFragment unFragment;
	/**
	 * Static, so one value is shared by every instance of this activity and can be read or set
	 * from other classes.
	 */
	public static boolean browseMode=false;
	/**
	 * Returns the view bound in onCreate, so it is null if called before onCreate has run.
	 */
	public TextView getTv_invoice() {
		return tv_invoice;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.askinvoice);
		mViewPager=(ViewPager) findViewById(R.id.viewpger);
		tv_invoice=(TextView) findViewById(R.id.textview_invoice);
		iv_back=(ImageView) findViewById(R.id.imgeview_back);
		tv_no=(TextView) findViewById(R.id.textview_no);
		tv_com=(TextView) findViewById(R.id.textview_complete);
		// The pager starts on page 0, so the tabs are styled for tv_no as current, exactly as the
		// page-0 branch of onPageSelected does.
		tv_no.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
		tv_com.setTextColor(getResources().getColor(R.color.white));
		tv_no.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
		tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));
		// init must run before setAdapter because it creates mAdapter; in the other order the
		// pager would receive null.
		init();
		mViewPager.setAdapter(mAdapter);

			listener();

	}
	
	
	@Override
	public void onBackPressed() {
		Log.v("========", "返回键");
		AppActivityManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	public void listener()
	{
		tv_no.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				tv_no.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
				tv_com.setTextColor(getResources().getColor(R.color.white));
				tv_no.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
				tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));
				// Only onPageSelected changes tv_invoice's visibility, so it follows the page
				// whether it was reached by a tap here or by a swipe.
				mViewPager.setCurrentItem(0);
			}
			
		});
		tv_com.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				tv_no.setTextColor(getResources().getColor(R.color.white));
				tv_com.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
				tv_no.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_pre));
				tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_nor));
			mViewPager.setCurrentItem(1);
			}
			
		});
		iv_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AppActivityManager.getAppManager().finishActivity(AskInvoiceActivity.this);
			}
			
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 holds unFragment and position 1 holds mFragment, in the order init
				// adds them; tv_invoice is visible only on position 0.
				switch(position)
				{
				case 0:
					tv_no.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
					tv_com.setTextColor(getResources().getColor(R.color.white));
					tv_no.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
					tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));
					tv_invoice.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_no.setTextColor(getResources().getColor(R.color.white));
					tv_com.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
					tv_no.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_pre));
					tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_nor));
					tv_invoice.setVisibility(View.GONE);
					break;
				}
			}
			
		});
	}
	public void init() 
	{
		mFragment = new AskInvoiceCompleteFragment();
		unFragment = new AskInvoiceUnCompleteFragment();
		mFragmentList = new ArrayList<Fragment>();
		// The order of insertion fixes the page index: unFragment is page 0 (the tv_no tab) and
		// mFragment is page 1 (the tv_com tab).
		mFragmentList.add(unFragment);
		mFragmentList.add(mFragment);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
	};
	/**
	 * Reads the outer mFragmentList, so the page count is always its size (2), and getItem returns
	 * the same two instances that init created.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter
	{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
		
	}
}
