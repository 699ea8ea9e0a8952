/*
 * Preference whose bound view carries backup, restore and delete buttons. On Android Q and later,
 * restore and delete first ask for a backup folder when MainBrowser.backupFolderUri is null.
 * Otherwise they open a progress dialog, create a single-thread executor and run a restore or
 * delete task on it. The executor, dialog and progress text live in fields shared by the click
 * handlers, the dialog's cancel button and the BackupCallback methods, which stop the executor and
 * close the dialog. showProgressDialog has to run before onBackupStarted for the progress text to
 * be updated.
 */
package com.renlario.fast.web.browser.backup;

import app.browser.core.shared.base.backup.BackupCallback;
import app.browser.core.shared.base.backup.BackupClickListener;
import app.browser.core.shared.base.backup.DeleteBackupTask;
import app.browser.core.shared.base.backup.RestoreBackupTask;
import app.browser.core.shared.base.storage.BackupHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import l.b.c.i;

import p.a.a_2;

public class BackupCustomPrefButtons extends Preference implements BackupCallback {
    /**
     * Replaced by a new single-thread executor on each restore or delete click. It is set back to
     * null on cancel or in onBackupFinished, so the other path skips stopping it.
     */
    public ExecutorService executor = null;
    public i dialog;
    /**
     * Set by showProgressDialog and null until the first dialog is shown, which onBackupStarted
     * checks.
     */
    public TextView progressView;

    public BackupCustomPrefButtons(Context context) {
        super(context);
    }

    public BackupCustomPrefButtons(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BackupCustomPrefButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackupCustomPrefButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void s(l.v.l_2 holder) {
        View v = holder.itemView;

        TextView backupButton = v.findViewById(R.id.backup);
        TextView restoreButton = v.findViewById(R.id.restore);
        TextView deleteButton = v.findViewById(R.id.delete_backup);

        Context context = b_3;
        // Backup clicks go to BackupClickListener, which receives this preference and the context.
        backupButton.setOnClickListener(new BackupClickListener(this, context));

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a chosen backup folder, ask the user to pick one first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && MainBrowser.backupFolderUri == null) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    ((Activity) context).startActivityForResult(intent, 43);
                    return;
                }

                showProgressDialog((SettingsB) b_3, "Backup is being restored");
                BackupHelper backupUtilities = new BackupHelper(b_3);
                Context context = b_3;
                String[] options = new String[]{"B", "H", "T", "P"};
                SharedPreferences sharedPreferences = k();
                if (sharedPreferences != null) {
                    // The task gets the cancel flag, a main-thread handler and the executor
                    // itself, and runs on the executor's single worker thread.
                    AtomicBoolean cancel = new AtomicBoolean(false);
                    executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());

                    onBackupStarted();
                    executor.execute(new RestoreBackupTask(context, BackupCustomPrefButtons.this, executor, sharedPreferences
                            , options, backupUtilities, cancel, handler));
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen backup folder, ask the user to pick one first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && MainBrowser.backupFolderUri == null) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    ((Activity) context).startActivityForResult(intent, 43);
                    return;
                }

                showProgressDialog(BackupCustomPrefButtons.this.b_3, "Backup files being deleted");
                Context context = b_3;
                String[] options = new String[]{"B", "H", "T", "P"};
                SharedPreferences sharedPreferences = k();
                if (sharedPreferences != null) {
                    AtomicBoolean cancel = new AtomicBoolean(false);
                    executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());

                    onBackupStarted();
                    // Delete gets the same four option codes as restore, but null in place of the
                    // BackupHelper.
                    executor.execute(new DeleteBackupTask(context, BackupCustomPrefButtons.this, executor, sharedPreferences
                            , options, null, cancel, handler));
                }
            }
        });
    }

    public final void showProgressDialog(Context context, String title) {
        View dialogView = View.inflate(context, R.layout.backup_dialog, null);

        progressView = dialogView.findViewById(R.id.backup_progress);
        TextView action_title = dialogView.findViewById(R.id.action_title);
        TextView cancelButton = dialogView.findViewById(R.id.cancel_backup);
        i.a_2 alertDialogBuilder = new i.a_2(context);
        alertDialogBuilder.a.p = dialogView;
        action_title.setText(title);

        alertDialogBuilder.a.k = false;
        dialog = alertDialogBuilder.a();

        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shutdownNow interrupts a running task. Nulling the field makes a later
                // onBackupFinished only dismiss the dialog.
                if (executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onBackupError() {
        Context context = b_3;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a_2.a("Backup/Restore/Delete error");
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onBackupFinished() {
        if (executor != null) {
            // Unlike the cancel button's shutdownNow, shutdown lets an already submitted task run
            // to its end.
            executor.shutdown();
            executor = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onBackupStarted() {
        // Both click flows show the dialog before calling this, so progressView is already set by
        // then.
        if (progressView != null) {
            progressView.setText("Starting Backup/Restore");
        }
    }
}
