/*
 * Lists the domains returned by getAdBlockDomains and lets the user add or remove them. onCreate
 * reads the domains from the HistoryDao, wraps each one as a SiteItem in a single ArrayList, and
 * gives that list to a SiteDataAdapter shown in a RecyclerView. Both add buttons open
 * showAddSiteDialog with that same list. onAction, the adapter's row callback, deletes a row's
 * domain from the database and from the list. Each database use in this class sits between
 * open(true) and helper.close(), and updateEmptyState runs after loading and after each removal.
 */
package com.renlario.adblocker.web.browser;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.adblock.menu.AddExcludedSiteClickListener;
import app.browser.adblock.menu.DismissDialogClickListener;
import app.browser.lists.SiteDataAdapter;
import app.browser.model.SiteItem;
import app.history.HistoryDao;

import com.renlario.fast.web.browser.ActivityCreator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.state.InstanceHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class ExcludedSiteActivity extends ActivityCreator implements SiteDataAdapter.SiteActionListener {
  /**
   * Set in onCreate from InstanceHelper.instance; before that it is null, and every access checks
   * for null and throws.
   */
  public HistoryDao dataManager;
  /**
   * Holds the raw domain strings as loaded in onCreate; onAction removes rows from the adapter but
   * leaves this field as it is.
   */
  public List<String> excludedSites;
  /**
   * Shown in place of the list while the adapter has no rows.
   */
  public LinearLayout noDataView;
  public AppCompatImageView addButton;
  /**
   * The floating add button, visible only while the adapter has rows; updateEmptyState leaves the
   * image add button alone.
   */
  public FloatingActionButton floatingAddButton;
  public SiteDataAdapter siteDataAdapter;

  /**
   * Throws UninitializedPropertyAccessException instead of returning null when onCreate has not
   * set the DAO yet.
   */
  public static final HistoryDao getDataManager(ExcludedSiteActivity activity) {
    HistoryDao manager = activity.dataManager;
    if (manager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dataManager");
      // Never reached, because the call above always throws; the throw only ends the branch for
      // Java, here and in each such branch below.
      throw null;
    }
    return manager;
  }

  /**
   * Switches the two views by the adapter's row count: with zero rows the empty view shows and the
   * floating button hides, and with one or more rows it is the other way round. Throws if it runs
   * before onCreate has set the adapter and the views.
   */
  public final void updateEmptyState() {
    SiteDataAdapter adapter = this.siteDataAdapter;
    if (adapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
      throw null;
    } else {
      if (adapter.getContainers().isEmpty()) {
        LinearLayout emptyView = this.noDataView;
        if (emptyView == null) {
          Intrinsics.throwUninitializedPropertyAccessException("noData");
          throw null;
        }
        emptyView.setVisibility(View.VISIBLE);
        FloatingActionButton fab = this.floatingAddButton;
        if (fab != null) {
          fab.setVisibility(View.GONE);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("addButton2");
          throw null;
        }
      } else {
        FloatingActionButton fab = this.floatingAddButton;
        if (fab != null) {
          fab.setVisibility(View.VISIBLE);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("addButton2");
          throw null;
        }

        LinearLayout emptyView = this.noDataView;
        if (emptyView != null) {
          emptyView.setVisibility(View.GONE);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("noData");
          throw null;
        }
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_ad_blocker_exclusion);
    this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
    ActionBar actionBar = this.getSupportActionBar();
    Intrinsics.checkNotNull(actionBar);
    actionBar.setDisplayHomeAsUpEnabled(true);
    RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.site_data_recycler);
    // One list object is shared: it is filled from the database below, handed to setContainers and
    // captured by both add listeners, so the dialog receives that same instance.
    final ArrayList<SiteItem> list = new ArrayList<>();
    View found = this.findViewById(R.id.floatingActionButton);
    Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.floatingActionButton)");
    this.floatingAddButton = (FloatingActionButton) found;
    found = this.findViewById(R.id.addButton);
    Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.addButton)");
    this.addButton = (AppCompatImageView) found;
    found = this.findViewById(R.id.empty_info);
    Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.empty_info)");
    this.noDataView = (LinearLayout) found;
    AppCompatImageView addImage = this.addButton;
    if (addImage != null) {
      addImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          ExcludedSiteActivity.showAddSiteDialog(
              ExcludedSiteActivity.this,
              list);
        }
      });
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("addButton");
      throw null;
    }

    FloatingActionButton fab = this.floatingAddButton;
    if (fab != null) {
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          ExcludedSiteActivity.showAddSiteDialog(
              ExcludedSiteActivity.this,
              list);
        }
      });
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("addButton2");
      throw null;
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
    recyclerView.setLayoutManager(layoutManager);
    HistoryDao database = InstanceHelper.instance;
    Intrinsics.checkNotNullExpressionValue(database, "InstanceHelper.getDatabaseInstance()");
    this.dataManager = database;
    // The database is opened only for this read and closed through helper right after it.
    database.open(true);
    HistoryDao openManager = this.dataManager;
    if (openManager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dataManager");
      throw null;
    }
    List<String> sites = openManager.getAdBlockDomains();
    Intrinsics.checkNotNullExpressionValue(sites, "dataManager.addSaveExcludedSitesList()");
    this.excludedSites = sites;
    HistoryDao closeManager = this.dataManager;
    if (closeManager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("dataManager");
      throw null;
    }
    closeManager.helper.close();
    this.siteDataAdapter = new SiteDataAdapter(this);
    List<String> loadedSites = this.excludedSites;
    if (loadedSites == null) {
      Intrinsics.throwUninitializedPropertyAccessException("list");
      throw null;
    }
    for (String site : loadedSites) {
      // Each domain becomes a SiteItem with an empty second field, so two stored domains yield two
      // rows.
      list.add(new SiteItem(site, ""));
    }
    SiteDataAdapter adapter = this.siteDataAdapter;
    if (adapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
      throw null;
    }
    adapter.setContainers(list);
    adapter = this.siteDataAdapter;
    if (adapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
      throw null;
    }
    recyclerView.setAdapter(adapter);
    RecyclerView.Adapter shownAdapter = this.siteDataAdapter;
    if (shownAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
      throw null;
    }
    shownAdapter.notifyDataSetChanged();
    // Must run after setContainers, because it reads the adapter's containers.
    this.updateEmptyState();
  }

  /**
   * Builds and shows a dialog with a URL field and two buttons. The OK button hands the activity,
   * the field, the list and the dialog to AddExcludedSiteClickListener, and cancel goes to
   * DismissDialogClickListener.
   */
  public static final void showAddSiteDialog(ExcludedSiteActivity activity, ArrayList list) {
    Objects.requireNonNull(activity);
    View dialogView = View.inflate(activity, R.layout.exclude_site_dialog, null);
    Intrinsics.checkNotNullExpressionValue(dialogView,
        "View.inflate(this, R.lay\u2026xclude_site_dialog, null)");
    AlertDialog.Builder inputDialog = new AlertDialog.Builder(activity);
    inputDialog.setView(dialogView);
    AlertDialog dialog = inputDialog.create();
    Intrinsics.checkNotNullExpressionValue(dialog, "inputDialog.create()");
    View urlView = dialogView.findViewById(R.id.editUrl);
    Intrinsics.checkNotNullExpressionValue(urlView, "view.findViewById(R.id.editUrl)");
    EditText editText = (EditText) urlView;
    final Button ok = (Button) dialogView.findViewById(R.id.button_ok);
    final Button cancel = (Button) dialogView.findViewById(R.id.button_cancel);
    Window window = dialog.getWindow();
    if (window != null) {
      // Color 0 is fully transparent, so only the inflated layout's own background shows.
      window.setBackgroundDrawable(new ColorDrawable(0));
    }

    ok.setOnClickListener(new AddExcludedSiteClickListener(activity, editText, list, dialog));
    cancel.setOnClickListener(new DismissDialogClickListener(dialog));
    dialog.show();
  }

  /**
   * Only the up arrow acts: it finishes the activity and applies the exit animation. Every item,
   * handled or not, returns true, so none reaches the superclass handler.
   */
  @Override
  public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
    Intrinsics.checkNotNullParameter(menuItem, "menuItem");
    int itemId = menuItem.getItemId();
    if (itemId == android.R.id.home) {
      this.finish();
      ActivityCreator.applyActivityAnimation(this);
    }

    return true;
  }

  /**
   * The site name is read from the containers before the row is removed, so the database deletion
   * targets the domain that was clicked. A position outside the list makes get throw before
   * anything is deleted.
   */
  @Override
  public void onAction(int position, @NotNull SiteItem holder) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    HistoryDao openManager = this.dataManager;
    if (openManager != null) {
      openManager.open(true);
      HistoryDao deleteManager = this.dataManager;
      if (deleteManager != null) {
        SiteDataAdapter adapter = this.siteDataAdapter;
        if (adapter == null) {
          Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
          throw null;
        }

        deleteManager.deleteAdBlockDomain(((SiteItem) adapter.getContainers().get(position)).siteName);
        adapter = this.siteDataAdapter;
        if (adapter != null) {
          adapter.getContainers().remove(position);
          RecyclerView.Adapter removedAdapter = this.siteDataAdapter;
          if (removedAdapter != null) {
            // Rebinds every row: each row's click listener holds its position from the last bind.
            removedAdapter.notifyDataSetChanged();
            HistoryDao closeManager = this.dataManager;
            if (closeManager != null) {
              closeManager.helper.close();
              // Runs last, so removing the final row switches to the empty view.
              this.updateEmptyState();
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("dataManager");
              throw null;
            }
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("dataManager");
        throw null;
      }
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("dataManager");
      throw null;
    }
  }
}
