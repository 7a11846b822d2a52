package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * Stand-in for the host server's ProtocolProvider: what the host's poller calls with the PolledData
 * due for a poll.
 */
public interface ProtocolProvider {

    void collectData(Vector pds);
}
