/*
 * Lists three strategy kinds: status bar, friendly pop-up and annoying pop-up.
 */
package com.torveria.android.strategy;

public enum StrategyEnum {
    STATUS_BAR,
    FRIENDLY_POPUP,
    ANNOYING_POPUP
}
