/*
 * Marker event with no data; TouchControlService unlocks when it receives one.
 */
package com.dm.apps.touchscreenlock.events;

public class UnlockEvent {
    public UnlockEvent() {
    }
}
