package com.velvolix.casting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The same pager adapter under the name VoiceSrcActivity declares a field with.
 */
public class FragmentViewPagerAdapter extends MyFragmentPagerAdapter {

	public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
