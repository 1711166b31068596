/*
 * Turns a sharer's progress callbacks into progress updates on the export task. When weighting is
 * on, each callback adds this conversation's weighted part to the task's finished baseProgress and
 * scales the sum to a value out of 1000. Otherwise only a status line naming the conversation is
 * sent. onStatus and onDone skip the task's duplicate check and publish directly.
 */
package com.weltenix.smsshare2.sharer;

import app.resources.StringIds;

class ExportProgressReporter implements ShareListener {
    final ExportTask task;
    final boolean weighted;
    final float weight;
    final int index;
    final int total;
    final String name;

    ExportProgressReporter(ExportTask task, boolean weighted, float weight, int index, int total, String name) {
        this.task = task;
        this.weighted = weighted;
        this.weight = weight;
        this.index = index;
        this.total = total;
        this.name = name;
    }

    @Override
    public void onProgress(float percentage) {
        if (weighted) {
            // Example: weight 0.75, percentage 0.5 and weights[index] 0.4 give p = 0.15. With
            // baseProgress 0.1 the overall value sent is round(0.25 * 1000) = 250 of 1000.
            float p = weight * percentage * task.weights[index];

            if (total > 1) {
                task.reportFraction(task.shareExporter.context.getString(StringIds.exporting_conversation_x, name)
                        , Math.round((task.baseProgress + p) * 1000), 1000
                        , Math.round(percentage * 1000), 1000);
            } else {
                task.reportProgress(task.shareExporter.context.getString(StringIds.exporting_conversation_x, name)
                        , Math.round((task.baseProgress + p) * 1000), 1000);
            }
        }else{
            task.reportStatus(task.shareExporter.context.getString(StringIds.exporting_conversation_x, name));
        }
    }

    @Override
    public void onStatus(String status) {
        ShareProgressUpdateValues info = new ShareProgressUpdateValues();
        info.showTotal = total > 1;
        info.status = status;
        task.publish(info);
    }

    @Override
    public void onDone() {
        ShareProgressUpdateValues info = new ShareProgressUpdateValues();
        info.isIndeterminate = true;
        info.showTotal = total > 1;
        task.publish(info);
    }
}
