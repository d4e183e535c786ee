package com.adventnet.nms.failover;

/**
 * Told before the client leaves a lost FE server and after it has reached another, or failed to.
 */
public interface FailOverListener {

    public void preFailedOver(FailOverEvent event);

    public void postFailedOver(FailOverEvent event);
}
