/*
 * Per-row holder for the download list that combines the row's widgets with the download's id,
 * name, MIME type and size. DownloadListAdapter uses the list element itself as both the holder
 * and the row's tag.
 */
package app.browser.model;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlario.fast.web.browser.CustomView.AnimatingProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

public class DownloadViewHolder {
    public int downloadId;
    public String fileName;
    public AnimatingProgressBar progressBar;
    public ProgressBar loadingBar;
    public RoundedImageView thumbnail;
    public TextView nameView;
    public TextView sizeView;
    public TextView timeLeftView;
    public TextView speedView;
    public ImageView statusIcon;
    public ImageView optionsIcon;
    public String mimeType;
    public long fileSize;

}
