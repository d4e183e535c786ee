package com.adventnet.nms.broadcast;

/**
 * Shows the broadcast messages that BroadcastClient hands on.
 */
public interface BroadcastListener
{
    public void receiveAndShow(String message);
}
