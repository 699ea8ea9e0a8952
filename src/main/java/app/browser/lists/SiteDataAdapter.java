/*
 * Shows SiteItem entries in a RecyclerView, each row with a site name, its data text and an action
 * button. The list is set late: setContainers must run before the adapter is counted or bound,
 * because reading the list while it is unset throws an uninitialized-property error. Taps go to
 * SiteItemClickListener with action code 0 for the button or 1 for the whole row, along with the
 * row position and this adapter. The adapter holds a SiteActionListener, whose onAction takes an
 * action code and an item.
 */
package app.browser.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.adblocker.web.browser.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.browser.model.SiteItem;

public final class SiteDataAdapter extends RecyclerView.Adapter {

    @NotNull
    public final SiteActionListener listener;
    /**
     * Null until setContainers runs; reads inside this class throw while it is still null.
     */
    public List<SiteItem> containers;

    public SiteDataAdapter(@NotNull SiteActionListener siteActionListener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(siteActionListener, "listener");
        this.listener = siteActionListener;
    }

    /**
     * Returns the list, or throws when it was never set; the throw null after that is never
     * reached.
     */
    @NotNull
    public final List<SiteItem> getContainers() {
        List<SiteItem> list = this.containers;
        if (list != null) {
            return list;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
        throw null;
    }

    /**
     * Rejects null, so this setter cannot reset the list to null.
     */
    public final void setContainers( @NotNull List<SiteItem> set) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(set, "<set-?>");
        this.containers = set;
    }
    /**
     * RecyclerView calls this during layout, so the list must be set before the first layout.
     */
    public int getItemCount() {
        List<SiteItem> list = this.containers;
        if (list != null) {
            return list.size();
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
        throw null;
    }

    /**
     * Reads and checks the list three times, to fill the name, the data text and the button icon
     * for position i.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SiteDataHolder siteDataHolder = (SiteDataHolder) holder;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(siteDataHolder, "holder");
        TextView nameView = siteDataHolder.nameView;
        List<SiteItem> list = containers;
        if (list == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
            throw null;
        }
        nameView.setText(list.get(i).siteName);

        TextView dataView = siteDataHolder.dataView;
        List<SiteItem> list2 = containers;
        if (list2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
            throw null;
        }
        dataView.setText(list2.get(i).siteData);
        List<SiteItem> list3 = this.containers;
        if (list3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
            throw null;
        }
        // Only a row with non-empty siteData switches to the info icon. Other rows get the icon
        // the layout gives, also when a recycled holder showed the info icon before.
        if (list3.get(i).siteData.length() > 0) {
            siteDataHolder.deleteButton.setImageResource(R.drawable.ic_outline_info_24);
        } else {
            siteDataHolder.deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
        }
        // Button taps carry action 0 and this position. The listener is replaced on every bind, so
        // a recycled holder never keeps an earlier position.
        siteDataHolder.deleteButton.setOnClickListener(new SiteItemClickListener(0, i, this));

        List<SiteItem> infos = this.containers;
        if (infos != null) {
            // Only rows that have site data get a row-wide click listener. Other rows drop one
            // left from an earlier bind of a recycled holder.
            if (infos.get(i).siteData.length() > 0) {
                siteDataHolder.parentLayout.setOnClickListener(new SiteItemClickListener(1, i, this));
                return;
            }
            siteDataHolder.parentLayout.setOnClickListener(null);
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("containers");
        throw null;
    }

    /**
     * Inflates custom_site_data without attaching it, so RecyclerView adds the view itself.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_site_data, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new SiteDataHolder(inflate);
    }

    /**
     * Finds the four views once per holder; a missing id fails here when the holder is built, not
     * later at bind.
     */
    public static final class SiteDataHolder extends RecyclerView.ViewHolder {
        @NotNull
        public TextView dataView;
        @NotNull
        public ImageView deleteButton;
        @NotNull
        public TextView nameView;
        @NotNull
        public RelativeLayout parentLayout;

         public SiteDataHolder(@NotNull View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.site_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.site_name)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.site_data);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.site_data)");
            this.dataView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.delete_data);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.delete_data)");
            this.deleteButton = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.site_parent);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.site_parent)");
            this.parentLayout = (RelativeLayout) findViewById4;
        }
    }

     /**
      * The action int tells apart the kinds of action, and the item is declared not-null.
      */
     public interface SiteActionListener {
         void onAction(int action, @NotNull SiteItem siteItem);
     }
}
