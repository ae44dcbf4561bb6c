/*
 * Receives the app details reply, or an error when none came.
 */
package com.selnemex.cuties.interfaces;

/**
 * Reply of the app details request
 */
public interface AppDetailsCallback {

    void onResult(String success, String authorised, String message);

    void onError();
}
