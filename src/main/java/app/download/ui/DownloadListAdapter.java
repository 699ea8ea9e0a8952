/*
 * List adapter that shows DownloadActivity's activeDownloads, one row per element, and reads the
 * count and items from the activity on each call. Each row's holder is the list element itself.
 * Binding asks the Fetch client for that download's state and hands it to a DownloadRowUpdater
 * built with the holder. It also wires the options button to the row's position and picks a
 * thumbnail from the holder's type string.
 */
package app.download.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.model.DownloadViewHolder;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.AnimatingProgressBar;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Fetch;
import com.makeramen.roundedimageview.RoundedImageView;
import timber.Timber;

public class DownloadListAdapter extends BaseAdapter {
    public final DownloadActivity activity;

    public DownloadListAdapter(DownloadActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return activity.activeDownloads.size();
    }

    public Object getItem(int position) {
        return activity.activeDownloads.get(position);
    }

    /**
     * Ids are just positions, so they change whenever the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DownloadViewHolder holder;
        View rowView;

        if (convertView == null || convertView.getTag() != activity.activeDownloads.get(position)) {
            // On a new row, or in place of a recycled one inflated for another element, the stored
            // list element itself becomes the holder, so the view references are written onto the
            // shared model object.
            holder = activity.activeDownloads.get(position);
            // The row is inflated without a parent, so the root's own layout parameters are
            // dropped and the list supplies defaults.
            rowView = activity.getLayoutInflater().inflate(R.layout.custom_down_view2, (ViewGroup) null);
            holder.nameView = (TextView) rowView.findViewById(R.id.fileNameD);
            holder.sizeView = (TextView) rowView.findViewById(R.id.sizeD);
            holder.thumbnail = (RoundedImageView) rowView.findViewById(R.id.thumbnail);
            holder.statusIcon = (ImageView) rowView.findViewById(R.id.statusD);
            holder.optionsIcon = (ImageView) rowView.findViewById(R.id.options);
            holder.progressBar = (AnimatingProgressBar) rowView.findViewById(R.id.progressBarD);
            holder.timeLeftView = (TextView) rowView.findViewById(R.id.timeLeft);
            holder.speedView = (TextView) rowView.findViewById(R.id.networkSpeed);
            holder.loadingBar = (ProgressBar) rowView.findViewById(R.id.loading);
            rowView.setTag(holder);
            Timber.d("null");
        } else {
            Timber.d("not null");
            // A recycled view is reused only when it was inflated for this position's element.
            holder = (DownloadViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // A closed Fetch client is replaced with the default instance before use. The new client
        // is kept on the activity, so later rows use it too.
        if (activity.fetch.isClosed()) {
            activity.fetch = Fetch.Impl.getDefaultInstance();
        }

        // The download's current state goes to a DownloadRowUpdater built with this adapter and
        // the holder.
        activity.fetch.getDownload(activity.activeDownloads.get(position).downloadId
                , new DownloadRowUpdater(this, holder));

        // The listener is set on every bind so it carries the current position and replaces one
        // left from an earlier position.
        holder.optionsIcon.setOnClickListener
                (new PositionClickListener(this, position, holder));

        // choose the thumbnail icon from the file's type
        String name = holder.mimeType;
        RoundedImageView thumbnail = holder.thumbnail;
        // The lowercased mimeType value is matched both by classifyFile and by file-name suffix.
        // Index 1 of the result is the category.
        String lowerName = name.toLowerCase();
        // When classifyFile returns null, the thumbnail is left unchanged and keeps whatever image the
        // reused view had.
        String[] typeInfo = activity.fileTypeResolver.classifyFile(lowerName);
        if (typeInfo != null) {
            String category = typeInfo[1];
            // Order matters: Audio is tested before the .apk suffix, so an .apk classified as
            // Audio gets the music icon. A .pdf under Text gets the PDF icon and other Text gets
            // the text icon. Any category not listed leaves the thumbnail unchanged.
            if (category.equals("Audio")) {
                thumbnail.setImageResource(R.drawable.music);
            } else if (lowerName.endsWith(".apk")) {
                thumbnail.setImageResource(R.drawable.file_apk);
            } else if (category.equals("Video")) {
                thumbnail.setImageResource(R.drawable.video);
            } else if (category.equals("Text")) {
                if (lowerName.endsWith(".pdf")) {
                    thumbnail.setImageResource(R.drawable.pdf2);
                } else {
                    thumbnail.setImageResource(R.drawable.file_txt);
                }
            } else if (category.equals("Image")) {
                thumbnail.setImageResource(R.drawable.image);
            } else if (category.equals("Archive")) {
                thumbnail.setImageResource(R.drawable.zip);
            }
        }
        return rowView;
    }
}
