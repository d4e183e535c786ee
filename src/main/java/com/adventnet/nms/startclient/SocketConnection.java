package com.adventnet.nms.startclient;

/**
 * A module that registers with a client socket for the messages of its id.
 */
public interface SocketConnection {

    public void receive(byte[] data);

    public void close();
}
