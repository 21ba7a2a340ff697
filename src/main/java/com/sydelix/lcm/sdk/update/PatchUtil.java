/*
 * Passes three file paths to a native function in the SmartAppUpdate library, which is loaded once
 * when the class is first initialized.
 */
package com.sydelix.lcm.sdk.update;

import java.io.IOException;

public class PatchUtil {

    static {
        System.loadLibrary("SmartAppUpdate");
    }
    
    static native int applyPatchToOldApk(String oldPath,String newPath,String patchPath);
    
    public static void patch(String oldPath,String newPath,String patchPath) throws IOException{
    	applyPatchToOldApk(oldPath, newPath, patchPath);
    }
}
