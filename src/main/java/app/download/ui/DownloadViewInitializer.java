/*
 * Runs once download_content has finished inflating and wires it into the activity. It stores the
 * list views, labels and divider on the activity, and builds a vertical layout manager and the two
 * list adapters. It creates empty lists for active and downloaded items and attaches the activity
 * as item click, long click and adapter callback. It then adds the inflated layout to the scroll
 * container. Only after all that does it start LoadDownloadsTask and register the interstitial ad
 * callbacks.
 */
package app.download.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;


/**
 * Downloads view initializer.
 */
public final class DownloadViewInitializer implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final DownloadActivity activity;

    public DownloadViewInitializer(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInflateFinished(View view, int resId, ViewGroup parent) {
        Objects.requireNonNull(activity);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.down_view);
        activity.noDownloadsText = (TextView) view.findViewById(R.id.process);
        activity.progressText = (TextView) view.findViewById(R.id.completed);
        activity.completedRecycler = (RecyclerView) view.findViewById(R.id.taskRecycler);
        activity.downloadsList = (ListView) view.findViewById(R.id.down_list);
        activity.dividerView = view.findViewById(R.id.divider25);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Two adapter classes share the simple name DownloadListAdapter. The recycler uses the one
        // in app.browser.lists, written out in full; downloadsList uses the one in this package.
        activity.completedAdapter = new app.browser.lists.DownloadListAdapter(activity);
        activity.completedRecycler.setLayoutManager(layoutManager);
        // These lists are created here, so they exist before LoadDownloadsTask is started below.
        activity.activeDownloads = new ArrayList<>();
        activity.downloadedItems = new LinkedList<>();
        activity.downloadsAdapter = new DownloadListAdapter(activity);
        activity.completedAdapter.callback = activity;
        activity.downloadsList.setOnItemClickListener(activity);
        activity.downloadsList.setOnItemLongClickListener(activity);
        activity.scrollContainer.addView(layout);
        new DownloadActivity.LoadDownloadsTask(activity).execute();
        Appodeal.setInterstitialCallbacks(new InterstitialListener(activity));
    }
}
