/*
 * Stand-in for ADM's ADMMessageHandlerJobBase: a JobService that turns the ADM intent carried in the
 * job's extras into onRegistered / onRegistrationError / onUnregistered / onMessage calls.
 */
package com.amazon.device.messaging;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ADMMessageHandlerJobBase extends JobService {
    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public boolean onStartJob(JobParameters params) {
        Bundle extras = params.getTransientExtras();
        Intent intent = new Intent(extras.getString("adm.action")).putExtras(extras);
        intent.removeExtra("adm.action");
        if (!"com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (intent.hasExtra("error")) {
            onRegistrationError(this, intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(this, intent.getStringExtra("unregistered"));
        } else {
            onRegistered(this, intent.getStringExtra("registration_id"));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
