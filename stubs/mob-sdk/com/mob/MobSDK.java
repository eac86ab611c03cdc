/*
 * Plain stand-in for MobSDK's com.mob.MobSDK (not served by a registry; Mob's share service is not
 * rebuilt): takes the user's answer to the share privacy policy and reports it done at once.
 */
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            // granted is ignored; always completes.
            callback.onComplete(null);
        }
    }
}
