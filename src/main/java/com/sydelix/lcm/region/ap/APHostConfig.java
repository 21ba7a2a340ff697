/*
 * Picks one of six fixed base URLs from the sandbox flag and the environment name, and stores it
 * with both inputs in the fields inherited from HostConfig. Environment names are matched against
 * dev and stage ignoring case; anything else, including null or "live", selects the live domain.
 * Building the object does not register it, so HostConfig.getInstance only returns it after
 * setInstance.
 */
package com.sydelix.lcm.region.ap;

import com.sydelix.lcm.sdk.HostConfig;

public class APHostConfig extends HostConfig {

    private  static final String DOMAIN_LIVE_SANDBOX = "https://r1-sb-e3.example";
    private  static final String DOMAIN_STAGE_SANDBOX = "https://r1-sb-e2.example";
    private  static final String DOMAIN_DEV_SANDBOX = "https://r1-sb-e1.example";

    private  static final String DOMAIN_LIVE_PRODUCT = "https://r1-pr-e3.example";
    private  static final String DOMAIN_STAGE_PRODUCT = "https://r1-pr-e2.example";
    private  static final String DOMAIN_DEV_PRODUCT = "https://r1-pr-e1.example";


    public APHostConfig(boolean sandBox, String environment){
        this.sandbox = sandBox;
        this.environment = environment;
        // Example: (true, "Stage") picks DOMAIN_STAGE_SANDBOX and (false, null) picks
        // DOMAIN_LIVE_PRODUCT.
        if(sandBox){
            if (HostConfig.EVNIRONMENT_DEV.equalsIgnoreCase(environment)) {
                this.domain = DOMAIN_DEV_SANDBOX;
            } else if (HostConfig.EVNIRONMENT_STAGE.equalsIgnoreCase(environment)) {
                this.domain = DOMAIN_STAGE_SANDBOX;
            } else {
                this.domain = DOMAIN_LIVE_SANDBOX;
            }
        }else{
            if (HostConfig.EVNIRONMENT_DEV.equalsIgnoreCase(environment)) {
                this.domain = DOMAIN_DEV_PRODUCT;
            } else if (HostConfig.EVNIRONMENT_STAGE.equalsIgnoreCase(environment)) {
                this.domain = DOMAIN_STAGE_PRODUCT;
            } else {
                this.domain = DOMAIN_LIVE_PRODUCT;
            }
        }

    }
}
