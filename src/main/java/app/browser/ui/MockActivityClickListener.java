package app.browser.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.MockActivity;

import java.util.Objects;

/**
 * Opens the {@link MockActivity} when clicked.
 */
public final class MockActivityClickListener implements View.OnClickListener {
    /**
     * The activity to keep track of
     */
    public final MainBrowser activity;

    /**
     * Initialize
     * @param activity1 The activity to keep track of
     */
    public MockActivityClickListener(MainBrowser activity1) {
        this.activity = activity1;
    }

    /**
     * Called when a button is clicked.
     * Starts the mock activity.
     *
     * @param v The button that was clicked.
     */
    @Override
    public final void onClick(View v) {
        Activity current = activity;
        // A null activity fails here with NullPointerException before the Intent is built.
        Objects.requireNonNull(current);
        Intent intent = new Intent(current, MockActivity.class);
        current.startActivity(intent);
        // Kept after startActivity so the animation applies to this launch.
        ActivityCreator.applyActivityAnimation(current);
    }
}
