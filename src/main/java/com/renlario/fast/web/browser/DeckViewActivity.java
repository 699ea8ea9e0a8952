/*
 * Tab manager screen that shows its container layout at once and inflates the tab_manager layout
 * off the main thread, handing the result to DeckViewInflater. Going back marks MainBrowser as the
 * next activity, so the base finish reopens the browser if this screen had been paused.
 */
package com.renlario.fast.web.browser;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.browser.ui.DeckViewInflater;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.NoSwipeViewPager;

public class DeckViewActivity extends ActivityCreator implements View.OnClickListener {

    // Data
    public LinearLayout tabManagerContainer = null;
    public NoSwipeViewPager tabPager = null;
    public AppCompatImageView newTabButton = null;
    public ImageView homeButton = null;
    public ImageView menuButton = null;
    public ImageView closeButton = null;

    //Methods
    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_manager_parent);
        tabManagerContainer = findViewById(R.id.tab_manager_content);
        final androidx.asynclayoutinflater.view.AsyncLayoutInflater asyncInflater = new androidx.asynclayoutinflater.view.AsyncLayoutInflater(this);
        // A null parent is passed here, which is why the InflateParams lint warning is suppressed.
        asyncInflater.inflate(R.layout.tab_manager, null, new DeckViewInflater(this));
    }

    @Override
    public void onBackPressed() {
        // If this screen was never paused, the base finish closes it without starting MainBrowser.
        nextActivity = MainBrowser.class;
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {}

}
