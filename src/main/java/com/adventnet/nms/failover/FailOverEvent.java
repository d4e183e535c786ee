package com.adventnet.nms.failover;

import java.util.Properties;

/**
 * The lost FE server and, after a successful failover, the new one (null otherwise).
 */
public class FailOverEvent {

    private Properties failedFE;
    private Properties newFE;

    public FailOverEvent(Properties failedFE, Properties newFE) {
        this.failedFE = failedFE;
        this.newFE = newFE;
    }

    public Properties getFailedFE() {
        return failedFE;
    }

    public Properties getNewFE() {
        return newFE;
    }
}
