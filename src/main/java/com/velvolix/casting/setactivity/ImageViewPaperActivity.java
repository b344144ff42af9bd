/*
 * Shows a full-screen, swipeable gallery of the image paths passed in the "filePath" extra,
 * opening at the "PicIndex" extra. init builds one ImageView per path up front and asks Universal
 * Image Loader to fill each one from DensityUtil.IMAGE_URL plus the path. MyAdapter hands these
 * same views to the JazzyViewPager and registers each with setObjectForPosition, so destroyItem
 * can find a page by position. MyPageChangeListener keeps the "current/total" label in step with
 * the page. Tapping an image closes the activity.
 */
package com.velvolix.casting.setactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velvolix.casting.R;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.view.JazzyViewPager;
import com.velvolix.casting.view.JazzyViewPager.TransitionEffect;
import com.velvolix.casting.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片信息详情
 *
 */
public class ImageViewPaperActivity extends Activity {
	private JazzyViewPager mViewPager;
	/**
	 * Built once in init and reused by the adapter; pages never create new views, so its order
	 * matches mListImg.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private String[] mListImg;
	private DisplayImageOptions options;
	private TextView txt_index;
	private int PicIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_paper);
		mViewPager = (JazzyViewPager)findViewById(
				R.id.index_product_images_container);
		txt_index = (TextView) findViewById(R.id.txt_index);
		Intent tent = getIntent();
		mListImg = tent.getStringArrayExtra("filePath");//接收传递过来的图片数组
		// Zero-based position; with PicIndex 2 and five paths, the label reads "3/5".
		PicIndex = tent.getIntExtra("PicIndex", 0); //定值选择精彩瞬间图片数组时的位置
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		// Without the "filePath" extra, no views or adapter are set and the index label keeps its
		// layout text.
		if (mListImg != null) {
			init();
			txt_index.setText((PicIndex+1)+"/" + mListImg.length);
		}
		 Log.v("resTraindex = ", String.valueOf(PicIndex));
		 
	}
	
	private void init() {
		for (int i = 0; i < mListImg.length; i++) { 
			ImageView imageView = new ImageView(this);
			 // Loading is asynchronous; an empty path or a failed load shows default_image
			 // instead.
			 ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListImg[i], imageView,options);
			 mImageViews.add(imageView);
		}
		mViewPager.setTransitionEffect(TransitionEffect.Standard);
		mViewPager.setAdapter(new MyAdapter());
		// Set after the adapter, so the start index refers to an existing page.
		mViewPager.setCurrentItem(PicIndex);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//只有一张图片时拦截滑动
				if(mImageViews.size()==0||mImageViews.size()==1){
					return true;
				}
				return false;
			}
		});
	}
	
	 
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListImg.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The pager may wrap a page in an OutlineContainer; the wrapper's first child is then
			// compared with the key object returned by instantiateItem.
			if (arg0 instanceof OutlineContainer) {
				return ((OutlineContainer) arg0).getChildAt(0) == arg1;
			} else {
				return arg0 == arg1;
			}
		}

		/**
		 * Looks up the view by position through the mapping stored in instantiateItem, rather than
		 * using the object argument.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mImageViews.get(position), 0);
			// Records the view for this position, which destroyItem and the pager's transitions
			// rely on.
			mViewPager.setObjectForPosition(mImageViews.get(position), position);
			mImageViews.get(position).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageViewPaperActivity.this.finish();
				}
			});
			// The ImageView itself is the key object that isViewFromObject matches.
			return mImageViews.get(position);
		}
	}
	
	// The pager listener
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		 @Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			mViewPager.getCurrentItem();
		}

		@Override
		public void onPageSelected(int position) {
			if (mImageViews.size() > 1) {
				// Jumps to the page without smooth scrolling; skipped when there is only one
				// image.
				mViewPager.setCurrentItem(position, false);
			} 
			txt_index.setText((position+1)+"/"+mImageViews.size());
		}

	}
	
}
