/*
 * Maps the region codes CN, NA and AP to fully qualified host-config class names, and names the
 * method getInstance alongside them. Each new instance starts with those three entries.
 */
package com.sydelix.lcm.entity;

import java.util.HashMap;

public class HostConfigClassMap extends HashMap<String, String>{
    private static final long serialVersionUID = 1L;
    
    public static final String METHOD_GETINSTANCE = "getInstance"; 

    public HostConfigClassMap() {
        put("CN", "com.sydelix.lcm.region.cn.CNHostConfig");
        put("NA", "com.sydelix.lcm.region.na.NAHostConfig");
        put("AP", "com.sydelix.lcm.region.ap.APHostConfig");
    }
}
