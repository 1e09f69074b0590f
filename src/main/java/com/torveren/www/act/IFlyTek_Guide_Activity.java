/*
 * Shows a three-page introduction in a ViewPager with three indicator dots, which are kept in step
 * by MyOnPageChangeListener. The button on the third page opens the login screen and closes this
 * one. onCreate clears the first-run flag in the setup info and saves it as soon as the guide is
 * shown.
 */
package com.torveren.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torveren.www.App;
import com.torveren.www.Iflytek_BaseActivity;
import com.torveren.www.R;

import java.util.ArrayList;

/*
 * 引导页面
 * */

public class IFlyTek_Guide_Activity extends Iflytek_BaseActivity {
	private ViewPager mViewPager;
	private String tag = IFlyTek_Guide_Activity.class.getSimpleName();
	
	// 底部小图片
	private ImageView[] dots = new ImageView[3];
	private int currIndex = 0;

	private LinearLayout linearlayout_start;
	
	private ImageView ivs[] = new ImageView[3];
	
	private MyOnPageChangeListener myOnPageChangeListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_activity_guide);
		
		 mViewPager = (ViewPager)this.findViewById(R.id.activity_help_viewpager);
		 
		 myOnPageChangeListener = new MyOnPageChangeListener();
		 // Attached before the adapter is set, so page changes update the dots from the first
		 // swipe.
		 mViewPager.setOnPageChangeListener(myOnPageChangeListener);
		 
		 dots[0] = (ImageView)this.findViewById(R.id.activity_help_imageview_page0);
		 dots[1] = (ImageView)this.findViewById(R.id.activity_help_imageview_page1);
		 dots[2] = (ImageView)this.findViewById(R.id.activity_help_imageview_page2);
		 
		 LayoutInflater mLi = LayoutInflater.from(this);
		 final View[] vi = new View[3];
		 final ArrayList<View> views = new ArrayList<View>();
		 
		 vi[0] = mLi.inflate(R.layout.iflytek_activity_guide_01, null);
		 views.add(vi[0]);
		 vi[1] = mLi.inflate(R.layout.iflytek_activity_guide_02, null);
		 views.add(vi[1]);
		 vi[2] = mLi.inflate(R.layout.iflytek_activity_guide_03, null);
		 views.add(vi[2]);
		 
		 // The start button exists only in the third page's layout, so this lookup uses vi[2]
		 // rather than the activity.
		 linearlayout_start = (LinearLayout) vi[2].findViewById(R.id.linearlayout_start);
		 linearlayout_start.setOnClickListener(mViewListener);
		 
		 PagerAdapter mPagerAdapter = new PagerAdapter(){

	            @Override
	            public boolean isViewFromObject(View arg0, Object arg1) {
	                // Identity comparison works because instantiateItem returns the page view
	                // itself as its key.
	                return arg0 == arg1;
	            }

	            @Override
	            public int getCount() {
	                return views.size();
	            }

	            // Uses PagerAdapter's View-based overloads, which its ViewGroup-based versions
	            // call by default.
	            public void destroyItem(View container, int position, Object object) {
	                ((ViewPager)container).removeView(views.get(position));
	            }

	            public Object instantiateItem(View container, int position) {
	                ((ViewPager)container).addView(views.get(position));
	                return views.get(position);
	            }
	        };
	        mViewPager.setAdapter(mPagerAdapter);
	        
	        // The flag is cleared on opening, not when the start button is pressed, so leaving the
	        // guide early still counts as having seen it.
	        App.getInstance().getSetupInfo().setFirstRun(false);
	        App.getInstance().setSetupParam();
	}
	
	private View.OnClickListener mViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(linearlayout_start == v) {
				Intent myIntent = new Intent(IFlyTek_Guide_Activity.this, IFlyTek_Login_Activity.class);
				
				Bundle bundle = new Bundle();
				// The login screen receives an explicit null "NORMAL_OBJ".
				bundle.putSerializable("NORMAL_OBJ", null);
				myIntent.putExtras(bundle);
				
				startActivity(myIntent);
				
				IFlyTek_Guide_Activity.this.finish();
			}
		}
	};
	
	/**
	 * Calls onPageSelected directly because ViewPager does not report a selection when it is
	 * already on page 0, and the dots must still be reset.
	 */
	public void SetViewPager_CurrentItem() {
		mViewPager.setCurrentItem(0, false);
		myOnPageChangeListener.onPageSelected(0);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	        @Override
	        public void onPageSelected(int position) {
	            // Every dot is first set off and only the matching one is set on; a position
	            // outside 0–2 leaves all dots off.
	            for (int i = 0; i < dots.length; i++) {
	            	dots[i].setImageDrawable(getResources().getDrawable(
							R.drawable.iflytek_page_off));
	                if (i == position) {
	                	dots[i].setImageDrawable(getResources().getDrawable(
	    						R.drawable.iflytek_page_on));
	                }
	            }
	        }

	        @Override
	        public void onPageScrolled(int position, float positionOffset,
	                int positionOffsetPixels) {}

	        @Override
	        public void onPageScrollStateChanged(int state) {}
	    }
	
}
