/*
 * Connects zipFiles to the export task: cancellation follows the exporter's flag, each percentage
 * is published as compressing progress out of 100, and finishing reports nothing more.
 */
package com.weltenix.smsshare2.sharer;

import app.resources.StringIds;

class ZipProgressListener implements ShareExporter.ExportListener {
    final ExportTask task;

    ZipProgressListener(ExportTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return task.shareExporter.cancelled;
    }

    @Override
    public void onProgress(int percentage) {
        task.reportProgress(task.shareExporter.context.getString(StringIds.compressing), percentage, 100);
    }

    @Override
    public void onFinish() {
    }
}
