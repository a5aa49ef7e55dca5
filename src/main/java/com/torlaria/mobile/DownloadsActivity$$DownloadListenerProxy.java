/*
 * Forwards Aria download task events to DownloadsActivity: setListener stores the activity, and
 * each task callback calls the matching handle method on it.
 */
package com.torlaria.mobile;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadsActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  /**
   * Must be set through setListener before any task callback arrives, because every callback
   * dereferences it.
   */
  private DownloadsActivity obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (DownloadsActivity)obj;
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.handleCancel(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.handleComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    // The exception is dropped; handleFail receives only the task.
    obj.handleFail(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.handleRunning(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.handleStart(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.handleStop(task);
  }
}
