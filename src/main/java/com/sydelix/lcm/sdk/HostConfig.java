/*
 * Abstract base for the region host settings, holding the selected domain, the environment name
 * and the sandbox flag, plus one process-wide current instance. Subclass constructors set domain;
 * setEnvironment and setSandbox only change their own fields and leave domain as it was.
 */
package com.sydelix.lcm.sdk;

import com.sydelix.lcm.exception.LCMException;

public abstract class HostConfig {

    public static final String EVNIRONMENT_DEV = "dev";
    public static final String EVNIRONMENT_STAGE = "stage";
    public static final String EVNIRONMENT_LIVE = "live";


    private static HostConfig mInstance;
    protected String domain;
    protected String environment;
    protected boolean sandbox;



    public static HostConfig getInstance() throws LCMException {
        if(mInstance == null){
            // Fails until setInstance has stored a non-null config, and fails again after
            // setInstance(null).
            throw new LCMException("HostConfig is not initialized yet.");
        }
        return mInstance;
    }

    public static void setInstance(HostConfig hostConfig){
        mInstance = hostConfig;
    }

    public String getDomain() {
        return domain;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }


}
