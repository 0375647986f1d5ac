package com.cynovio.android.push.adm;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * Handles messages received from Amazon Device Messaging (ADM) via {@link AmazonMessageReceiver}.
 */
public class AmazonMessageLegacyHandler extends ADMMessageHandlerBase {

    public AmazonMessageLegacyHandler() {
        // The class name is passed to the base handler as its name.
        super(AmazonMessageLegacyHandler.class.getName());
    }

}
