package com.cynovio.android.push.adm;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;

/**
 * Handles messages received from Amazon Device Messaging (ADM) via JobService.
 */
public class AmazonMessageHandler extends ADMMessageHandlerJobBase {
}
