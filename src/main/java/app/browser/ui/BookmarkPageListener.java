package app.browser.ui;

import androidx.viewpager.widget.ViewPager;

import com.renlario.fast.web.browser.BookmarkActivity;

/**
 * Page listener whose callbacks all do nothing; the activity is taken but not kept.
 */
public class BookmarkPageListener implements ViewPager.j {

	public BookmarkPageListener(BookmarkActivity activity) {

	}

	/**
	 * Override methods
	 */
	@Override
	public void a(int pos, float posOffset, int posOffsetPX) { }
	@Override
	public void b(int state) { }
	@Override
	public void c(int pos) { }
}
