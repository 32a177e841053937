package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's result (not served by the registries reached here): the
 * token of this install.
 */
public interface InstanceIdResult {
    String getToken();
}
