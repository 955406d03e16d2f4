/*
 * Base type for the three strategy beans. Each is...Strategy check tests the runtime subclass with
 * instanceof, so callers can branch before casting.
 */
package com.torveria.android.strategy;

public abstract class Strategy {

    public boolean isStatusBarStrategy() {
        return this instanceof StatusBarStrategy;
    }

    public boolean isFriendlyPopUpStrategy() {
        return this instanceof FriendlyPopUpStrategy;
    }

    public boolean isAnnoyingPopUpStrategy() {
        return this instanceof AnnoyingPopUpStrategy;
    }
}
