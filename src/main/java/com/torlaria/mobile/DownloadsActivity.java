/*
 * Shows running and completed Aria downloads in two lists, plus bars that compare used, free and
 * total external storage. onCreate binds the views, asks for storage permission on older Android
 * versions and fills in the storage figures. It also registers with Aria so task events reach the
 * handle methods through the listener proxy, and attaches the two adapters. The handlers refresh
 * the adapters and, in some cases, switch each list with its empty-state text. Between onStart and
 * onStop a Handler also reloads both adapters every 3 seconds. The Aria registration in onCreate
 * is undone in onDestroy.
 */
package com.torlaria.mobile;

import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import app.adapters.CompletedDownloadAdapter;
import app.adapters.RunningDownloadAdapter;
import app.database.DatabaseHelper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.google.android.material.appbar.AppBarLayout;

public class DownloadsActivity extends AppCompatActivity
{
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private RecyclerView completedList;
    private RecyclerView runningList;
    private TextView runningEmptyText;
    private TextView completedEmptyText;
    private TextView totalText;
    private TextView usedText;
    private TextView freeText;
    private View freeBar;
    private View totalBar;
    private View usedBar;
    private CardView clearCompletedButton;
    private CardView clearRunningButton;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the main
     * thread where the adapters and views can be touched.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on every onStart; onStop removes whichever instance is current.
     */
    private Runnable refreshTask;
    /**
     * Must match the request code checked in onRequestPermissionsResult.
     */
    private int storageRequestCode = 2424;
    private CompletedDownloadAdapter completedAdapter;
    private RunningDownloadAdapter runningAdapter;
    DatabaseHelper session;

    // Bind all views
    private void bindViews()
    {
        rootLayout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        clearRunningButton = findViewById(R.id.clear_running);
        clearCompletedButton = findViewById(R.id.clear_completed);
        freeBar = findViewById(R.id.free_bar);
        totalBar = findViewById(R.id.total_bar);
        usedBar = findViewById(R.id.used_bar);
        freeText = findViewById(R.id.free_text);
        usedText = findViewById(R.id.used_text);
        totalText = findViewById(R.id.total_text);
        completedEmptyText = findViewById(R.id.empty_completed_text);
        runningEmptyText = findViewById(R.id.empty_running_text);
        runningList = findViewById(R.id.list_running);
        completedList = findViewById(R.id.list_completed);
    }

    // Helper method to create bar params
    private LinearLayout.LayoutParams createBarParams(Long bytes)
    {
        // Width 0 with a weight equal to the byte count in gigabytes (divided by 1,000,000,000),
        // so within its parent LinearLayout the width follows the weight. The floor of 0.1 keeps
        // tiny values visible. For example, 64,000,000,000 bytes gives weight 64, while 50,000,000
        // bytes gives 0.05, which is raised to 0.1.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Math.max(bytes / 1000000000f, 0.1f));
    }

    private void updateStorageInfo()
    {
        try
        {
            // Reads figures for the primary external storage volume.
            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());

            final long availableBytes = stats.getAvailableBytes();

            long blockSize = stats.getBlockSizeLong();
            // Total Blocks
            final long totalBlocks = stats.getBlockCountLong();

            // Capacity minus the space apps may use, so blocks reserved by the file system count
            // as used. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes; with
            // 1,000,000,000 available, used is 3,096,000,000.
            long usedBytes = blockSize * totalBlocks - availableBytes;

            try
            {
                // formatShortFileSize turns the byte counts into short localized strings with
                // units.
                usedText.setText("Usado: " + android.text.format.Formatter.formatShortFileSize(this, usedBytes));
                freeText.setText("Livre: " + android.text.format.Formatter.formatShortFileSize(this, availableBytes));
                usedBar.setLayoutParams(createBarParams(usedBytes));
                freeBar.setLayoutParams(createBarParams(availableBytes));
                totalText.setText("Total: " + android.text.format.Formatter.formatShortFileSize(this, blockSize * totalBlocks));
                totalBar.setLayoutParams(createBarParams(blockSize * totalBlocks));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On Android 10 (Q) and later it returns true without asking. Earlier versions return false
     * and show the system prompt while the permission is missing. onCreate does not wait for the
     * answer.
     */
    public boolean checkStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return true;
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
            return false;
        }
        return true;
    }

    public void handleFail(DownloadTask downloadTask)
    {
        // Valor de segurança para evitar crash se a tarefa for nula
        if (downloadTask == null)
            return;

        // Updates only the failed entity's row in the running list; the empty-state views are left
        // unchanged.
        runningAdapter.onTaskUpdated(downloadTask.getDownloadEntity());
    }

    public void handleCancel(DownloadTask task)
    {
        // Reloads both lists from Aria instead of updating one entity. It leaves the empty-state
        // views alone; the next handleRunning, handleComplete or onStart call resets them.
        runningAdapter.reloadTasks();
        completedAdapter.reloadTasks();
    }

    /**
     * Package-private, which is enough for the listener proxy in the same package to call it.
     */
    void handleRunning(DownloadTask task)
    {
        runningAdapter.onTaskUpdated(task.getDownloadEntity());

        // Shows each list only when its adapter has items and shows its empty text otherwise;
        // handleComplete and onStart repeat this block.
        if (runningAdapter.getItemCount() > 0)
        {
            runningList.setVisibility(View.VISIBLE);
            runningEmptyText.setVisibility(View.GONE);
        }
        else
        {
            runningList.setVisibility(View.GONE);
            runningEmptyText.setVisibility(View.VISIBLE);
        }

        if (completedAdapter.getItemCount() > 0)
        {
            completedList.setVisibility(View.VISIBLE);
            completedEmptyText.setVisibility(View.GONE);
        }
        else
        {
            completedList.setVisibility(View.GONE);
            completedEmptyText.setVisibility(View.VISIBLE);
        }
    }

    public void handleComplete(DownloadTask downloadTask)
    {
        // The running row is updated first, then the completed list reloads from Aria so the
        // finished task appears there.
        runningAdapter.onTaskUpdated(downloadTask.getDownloadEntity());
        completedAdapter.reloadTasks();

        if (runningAdapter.getItemCount() > 0)
        {
            runningList.setVisibility(View.VISIBLE);
            runningEmptyText.setVisibility(View.GONE);
        }
        else
        {
            runningList.setVisibility(View.GONE);
            runningEmptyText.setVisibility(View.VISIBLE);
        }

        if (completedAdapter.getItemCount() > 0)
        {
            completedList.setVisibility(View.VISIBLE);
            completedEmptyText.setVisibility(View.GONE);
        }
        else
        {
            completedList.setVisibility(View.GONE);
            completedEmptyText.setVisibility(View.VISIBLE);
        }
    }

    public void handleStop(DownloadTask task)
    {
        // Updates just this entity's row, for example to show it as paused.
        runningAdapter.onTaskUpdated(task.getDownloadEntity());
    }

    public void handleStart(DownloadTask task)
    {
        // A full reload is needed because a newly started task may not have a row in the running
        // list yet.
        runningAdapter.reloadTasks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Opened here but not read elsewhere in this class.
        session = new DatabaseHelper(this);
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_downloads);

        // Bind views
        bindViews();
        
        WindowInsetsHelper.applyAllInsets(rootLayout);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            ActionBar ab = getSupportActionBar();
            ab.setTitle("Downloads");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Only requests the permission; the storage figures and lists below load whatever the
        // answer turns out to be.
        checkStoragePermission();
        appBarLayout.setBackgroundColor(AppUtils.getPlanColor(this));
        updateStorageInfo();
        // Registers this activity so Aria task events reach the handle methods through
        // DownloadsActivity$$DownloadListenerProxy.
        Aria.download(this).register();
        // Both adapters take the activity and fill themselves; reloadTasks is what refreshes them
        // later.
        completedAdapter = new CompletedDownloadAdapter(this);
        completedList.setLayoutManager(new LinearLayoutManager(this));
        completedList.setHasFixedSize(false);
        completedList.setAdapter(completedAdapter);
        runningAdapter = new RunningDownloadAdapter(this);
        runningList.setLayoutManager(new LinearLayoutManager(this));
        runningList.setHasFixedSize(false);
        runningList.setAdapter(runningAdapter);

        // Only the running list is set here; onStart, which always follows onCreate, sets both
        // lists.
        if (runningAdapter.getItemCount() > 0)
        {
            runningList.setVisibility(View.VISIBLE);
            runningEmptyText.setVisibility(View.GONE);
        }
        else
        {
            runningList.setVisibility(View.GONE);
            runningEmptyText.setVisibility(View.VISIBLE);
        }

        clearRunningButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Calls deleteData on every incomplete entity, then reloads the running list.
                    // If the list was already empty it shows an info toast instead. Any exception
                    // is only logged.
                    if (!Aria.download(DownloadsActivity.this).getAllNotCompleteTask().isEmpty())
                    {
                        for (DownloadEntity task : Aria.download(DownloadsActivity.this).getAllNotCompleteTask())
                        {
                            task.deleteData();
                        }

                        runningAdapter.reloadTasks();

                        new ToastHelper(DownloadsActivity.this).showWarningToast("Limpo com sucesso!");
                    }
                    else
                    {
                        new ToastHelper(DownloadsActivity.this).showInfoToast("N\u00e3o h\u00e1 items na lista");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        clearCompletedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Same steps as the running button, applied to completed tasks and the
                    // completed adapter.
                    if (!Aria.download(DownloadsActivity.this).getAllCompleteTask().isEmpty())
                    {
                        for (DownloadEntity task : Aria.download(DownloadsActivity.this).getAllCompleteTask())
                        {
                            task.deleteData();
                        }

                        completedAdapter.reloadTasks();

                        new ToastHelper(DownloadsActivity.this).showWarningToast("Limpo com sucesso!");
                    }
                    else
                    {
                        new ToastHelper(DownloadsActivity.this).showInfoToast("N\u00e3o h\u00e1 items na lista");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with register in onCreate so Aria stops delivering events to this destroyed
        // activity.
        Aria.download(this).unRegister();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request code must equal storageRequestCode and at least one result must be present
        // before index 0 is read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storageRequestCode && grantResults.length > 0)
        {
            // The result is read but not acted upon
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Sets visibility again on every start, since the task lists may have changed while the
        // screen was stopped.
        if (runningAdapter.getItemCount() > 0)
        {
            runningList.setVisibility(View.VISIBLE);
            runningEmptyText.setVisibility(View.GONE);
        }
        else
        {
            runningList.setVisibility(View.GONE);
            runningEmptyText.setVisibility(View.VISIBLE);
        }

        if (completedAdapter.getItemCount() > 0)
        {
            completedList.setVisibility(View.VISIBLE);
            completedEmptyText.setVisibility(View.GONE);
        }
        else
        {
            completedList.setVisibility(View.GONE);
            completedEmptyText.setVisibility(View.VISIBLE);
        }

        // Each onStart creates and posts a new runnable, and onStop removes it. It reloads both
        // adapters and reposts itself every 3000 ms.
        refreshTask = new Runnable()
        {
            @Override
            public void run()
            {
                runningAdapter.reloadTasks();
                completedAdapter.reloadTasks();
                handler.postDelayed(this, 3000);
            }
        };
        // The first reload comes 3000 ms after start. For example, starting at t=0 gives reloads
        // at 3 s, 6 s, 9 s and so on.
        handler.postDelayed(refreshTask, 3000);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Removing the pending post ends the chain, because the runnable reposts itself only while
        // it runs.
        handler.removeCallbacks(refreshTask);
    }
}
