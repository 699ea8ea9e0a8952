/*
 * Shows completed downloads in a RecyclerView. Each row's name, size and date come from the
 * callback's downloadedItems list, with the callback cast to DownloadActivity. The row's icon is
 * picked from the category the activity's fileTypeResolver returns for the lowercased name. The
 * callback must be a DownloadActivity before any row binds or is clicked. Click, options-click and
 * long-press listeners are rebuilt on each bind with that bind's position, and the options ones
 * hand the menu the entry from this adapter's own items list.
 */
package app.browser.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.browser.model.DownloadItem;

public class DownloadListAdapter extends RecyclerView.Adapter {
    /**
     * Entries handed to the row menus. getItemCount reads its size, so the activity's
     * downloadedItems needs at least as many entries for binding to stay in range.
     */
    public List<DownloadItem> items = new ArrayList<>();
    public Context context;
    public DownloadCallback callback;


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DownloadViewHolder holder1 = (DownloadViewHolder) holder;
        // The position argument is replaced by the holder's current adapter position, which the
        // listeners below also capture.
        position = holder1.getAdapterPosition();

        final DownloadActivity activity = (DownloadActivity)callback;
        // Fails with a NullPointerException when no callback is set, before any row data is read.
        Objects.requireNonNull(activity);
        // The size line is the size text, then " | ", then the month abbreviation in the default
        // locale, day, a slash, twelve-hour time and the AM/PM marker.
        final SimpleDateFormat format = new SimpleDateFormat("MMM dd/hh:mm a", Locale.getDefault());
        final String formattedDate =
                activity.downloadedItems.get(position).size + " | " + format.format(activity.downloadedItems.get(position).timestamp);
        holder1.fileName.setText(activity.downloadedItems.get(position).name);

        // Rows with a null name skip the type lookup: they get the layout's plain icon and their own
        // size line, not the image and text of the holder's previous binding.
        if (activity.downloadedItems.get(position).name != null) {
            final String fileName = activity.downloadedItems.get(position).name;
            final String thumbUri = activity.downloadedItems.get(position).uri;
            final RoundedImageView thumbn = holder1.thumbnail;
            String fileN = fileName.toLowerCase();
            // When the result is null, no branch below sets the icon.
            String[] mimeType = activity.fileTypeResolver.classifyFile(fileN);

            if (mimeType != null) {

                if (mimeType[1].equals("Audio")) {

                    // On API 29 (Q) and later, the thumbnail is resized through the activity and
                    // its padding is cleared before the drawable is set; earlier versions keep the
                    // layout's size and padding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.limitImageSize(thumbn);
                        thumbn.setPadding(0, 0, 0, 0);
                    }
                    thumbn.setImageResource(R.drawable.music);

                } else if (fileN.endsWith(".apk")) {
                    // The .apk check comes after Audio and before the other categories, so an APK
                    // placed under any other category still gets the APK icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.limitImageSize(thumbn);
                        thumbn.setPadding(0, 0, 0, 0);
                    }
                    thumbn.setImageResource(R.drawable.file_apk);

                } else if (mimeType[1].equals("Video")) {
                    // On Q and later, videos get a Glide-loaded preview from the item's uri, sized
                    // to a thumbSize square with rounded corners, with the plain video drawable
                    // shown while loading. Older versions get only the video drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        thumbn.getLayoutParams().width = activity.thumbSize;
                        thumbn.getLayoutParams().height = activity.thumbSize;
                        thumbn.setCornerRadius(8);
                        thumbn.setPadding(0, 0, 0, 0);
                        RequestManager requestManager = Glide.get(activity).getRequestManagerRetriever().get(activity);
                        Uri videoUri = Uri.parse(thumbUri);
                        RequestBuilder<Drawable> request = requestManager.asDrawable();
                        request = request.load(videoUri);
                        request.placeholder(R.drawable.video).into(thumbn);
                    } else {
                        thumbn.setImageResource(R.drawable.video);
                    }
                } else if (mimeType[1].equals("Text")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.limitImageSize(thumbn);
                        thumbn.setPadding(0, 0, 0, 0);
                    }

                    // PDFs fall under Text here: a .pdf name gets the PDF icon, and any other Text
                    // file gets the text icon.
                    if (fileN.endsWith(".pdf")) {
                        thumbn.setImageResource(R.drawable.pdf2);
                    } else {
                        thumbn.setImageResource(R.drawable.file_txt);
                    }

                } else if (mimeType[1].equals("Image")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.limitImageSize(thumbn);
                        thumbn.setPadding(0, 0, 0, 0);
                    }
                    thumbn.setImageResource(R.drawable.image);
                } else if (mimeType[1].equals("Archive")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.limitImageSize(thumbn);
                        thumbn.setPadding(0, 0, 0, 0);
                    }
                    thumbn.setImageResource(R.drawable.zip);
                }
            }
            holder1.size.setText(formattedDate);
        } else {
            holder1.thumbnail.setImageResource(R.drawable.file_txt);
            holder1.size.setText(formattedDate);
        }
        // Listeners are replaced on every bind so recycled holders act on their new row.
        holder1.parent.setOnClickListener(new DownloadRowClickListener(this, holder1, position));
        holder1.options.setOnClickListener(new DownloadOptionsClickListener(this, position));
        holder1.options.setOnLongClickListener(new DownloadItemLongClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_completed_task, parent, false));
    }


    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView fileName, size;
        public LinearLayout parent;
        public ImageView options;
        public RoundedImageView thumbnail;

        public DownloadViewHolder(final View v) {
            super(v);
            fileName = v.findViewById(R.id.fileNameD);
            size = v.findViewById(R.id.sizeD);
            thumbnail = v.findViewById(R.id.thumbnail);
            parent = v.findViewById(R.id.parentD);
            options = v.findViewById(R.id.options);
        }
    }

    public interface DownloadCallback {
    }

    public DownloadListAdapter(Context context) {
        this.context = context;
    }
}
