/*
 * A callback with a single no-argument method, which implementers use to be told that something
 * was received.
 */
package com.syrelio.smart_field.receivers;

public interface LocationServiceListener {
    void onReceive();
}
