/*
 * Plain stand-in for MobSDK's com.mob.OperationCallback (not served by a registry; Mob's share service
 * is not rebuilt): the result callback of MobSDK operations.
 */
package com.mob;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T data);

    public abstract void onFailure(Throwable t);
}
