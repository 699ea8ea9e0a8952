/*
 * Page-change listener for the bookmark screen's ViewPager whose callbacks all do nothing; the
 * activity passed in is not stored, so it keeps no state.
 */
package app.browser.ui;

import androidx.viewpager.widget.ViewPager;

import com.renlario.fast.web.browser.BookmarkActivity;

public class BookmarkPageListener implements ViewPager.OnPageChangeListener {

	public BookmarkPageListener(BookmarkActivity activity) {

	}

	/**
	 * Override methods
	 */
	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPX) { }
	@Override
	public void onPageScrollStateChanged(int state) { }
	@Override
	public void onPageSelected(int pos) { }
}
