/*
 * Routes ADM broadcasts to the legacy service handler and, when AmazonAvailability reports
 * job-service support, also registers the JobService handler under a fixed job id.
 */
package com.cynovio.android.push.adm;

import com.amazon.device.messaging.ADMMessageReceiver;

import amazon.AmazonAvailability;

/**
 * Receives messages from Amazon Device Messaging (ADM).
 */
public class AmazonMessageReceiver extends ADMMessageReceiver {

    public AmazonMessageReceiver() {
        super(AmazonMessageLegacyHandler.class);

        if (AmazonAvailability.JOB_SERVICE_SUPPORTED) {
            registerJobServiceClass(AmazonMessageHandler.class, 1324124);
        }
    }

}
