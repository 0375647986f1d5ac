/*
 * Stand-in for ADM's ADMMessageReceiver: passes each ADM intent on to the registered job service
 * (API 26+) or to the legacy handler service.
 */
package com.amazon.device.messaging;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerClass;
    private Class<?> jobClass;
    private int jobId;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    public void registerJobServiceClass(Class<?> jobClass, int jobId) {
        this.jobClass = jobClass;
        this.jobId = jobId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobClass != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            extras.putString("adm.action", intent.getAction());
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, jobClass))
                    .setTransientExtras(extras).setOverrideDeadline(0).build());
        } else {
            context.startService(new Intent(intent).setClass(context, handlerClass));
        }
    }
}
