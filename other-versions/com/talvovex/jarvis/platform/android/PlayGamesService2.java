/*
 * Connects to Google Play services through a GoogleApiClient and reports how sign-in ends through
 * two ExecutorTask callbacks: the sign-in task is scheduled on success, the cancel task on
 * failure, and the other one is cancelled. createClient must run first, because apiClient is
 * assigned only there. signIn stores the tasks and starts a connection. onConnected schedules the
 * sign-in task, while onConnectionFailed may start a resolution activity whose outcome comes back
 * through onActivityResult. The resolving and connectRequested flags keep one resolution in flight
 * and handle only failures that follow a sign-in attempt.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import j.PlatformService;

public class PlayGamesService2 extends PlatformService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code given to startResolutionForResult; onActivityResult matches it to tell the
     * resolution's outcome apart from other activity results.
     */
    private static final int RESOLUTION_REQUEST_CODE = 0;
    private static final String CONNECT_ERROR_MESSAGE = "Error while connecting, please try again later";
    private static final int RESOLUTION_RESULT_OK = 1;

    private final Activity activity;
    private ExecutorTask signInCallback;
    private ExecutorTask cancelCallback;
    private GoogleApiClient apiClient;
    /**
     * True while a resolution activity is showing; onConnectionFailed returns early while it is
     * set, so a second failure cannot launch another resolution.
     */
    private boolean resolving;
    /**
     * Set when signIn starts a connection; while it is set, later signIn calls neither reconnect
     * nor replace the stored tasks. Only onConnectionFailed clears it.
     */
    private boolean connectRequested;
    private String token = "";

    public PlayGamesService2(Activity activity) {
        this.activity = activity;
        this.resolving = false;
        this.connectRequested = false;
        this.signInCallback = null;
        this.cancelCallback = null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isConnected() {
        return apiClient.isConnected();
    }

    @Override
    public void signIn(ExecutorTask onSignedIn, ExecutorTask onCancel) {
        if (!apiClient.isConnected()) {
            // A second signIn while the first connect is pending is ignored, so its tasks are
            // never scheduled or cancelled.
            if (!connectRequested) {
            	connectRequested = true;
                apiClient.connect();
                this.signInCallback = onSignedIn;
                this.cancelCallback = onCancel;
            }
        } else {
            // Already connected
            onSignedIn.schedule();
            // Both tasks are settled at once: success is scheduled and the cancel task is
            // discarded.
            onCancel.cancel();
        }
    }

    @Override
    public void signOut() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Registers this object as both the connection and the failure listener and asks for the
     * "profile" scope; it builds the client but does not connect.
     */
    public void createClient(Bundle savedInstanceState) {
        apiClient = new GoogleApiClient.Builder(activity)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addScope(new Scope("profile"))
        .build();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RESOLUTION_REQUEST_CODE) {
        	// The resolution activity has closed, so the early return in onConnectionFailed no
        	// longer applies.
        	resolving = false;

            if (responseCode == Activity.RESULT_OK) {
                // Retries the connection; success arrives in onConnected, which schedules the
                // stored sign-in task.
                apiClient.connect();
            } else if (responseCode == 0) {
                if (cancelCallback != null) {
                    cancelCallback.schedule();
                    cancelCallback = null;
                }

                if (signInCallback != null) {
                    signInCallback.cancel();
                }

                signInCallback = null;
                Toast.makeText(activity, CONNECT_ERROR_MESSAGE, Toast.LENGTH_LONG).show();
            }
        } else {
            // Other queries
            if (cancelCallback != null) {
                // Any other request code settles a stored sign-in as cancelled, as a cancelled
                // resolution does, but without the toast.
                cancelCallback.schedule();
                cancelCallback = null;
            }

            if (signInCallback != null) {
                signInCallback.cancel();
            }

            signInCallback = null;
        }
    }

    public void connect() {
        // Unlike signIn, this stores no tasks and leaves connectRequested as it is.
        apiClient.connect();
    }

    public void disconnect() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    	AppLog.info("pgs connected");

        // Clears resolving so later failures are handled again. The sign-in task is scheduled once
        // and the cancel task cancelled, and then both are dropped.
        resolving = false;
        if (signInCallback != null) {
        	AppLog.info("pgs call on signed in");
            signInCallback.schedule();
            signInCallback = null;
        }
        if (cancelCallback != null) {
            cancelCallback.cancel();
        }
        cancelCallback = null;

        resolving = false;

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolving) {
            return;
        }
        // Only a connect started by signIn is handled, and clearing the flag lets this branch run
        // once per sign-in attempt.
        if (connectRequested) {
            connectRequested = false;

            resolving = true;
            boolean showError = true;
            if (result.hasResolution()) {
                try {
                    // If this starts, the outcome arrives in onActivityResult with
                    // RESOLUTION_REQUEST_CODE, and resolving stays set until then.
                    result.startResolutionForResult(activity, RESOLUTION_REQUEST_CODE);
                    showError = false;
                } catch (IntentSender.SendIntentException e) {
                    AppLog.errorWithThrowable("start resolution for connect play game services failed", e);
                }
            }

            // Reached when there is no resolution or it could not start. The stored sign-in is
            // treated as cancelled.
            if (showError) {
                resolving = false;
                if (cancelCallback != null) {
                    cancelCallback.schedule();
                    cancelCallback = null;
                }

                if (signInCallback != null) {
                    signInCallback.cancel();
                }

                signInCallback = null;
                Toast.makeText(activity, CONNECT_ERROR_MESSAGE, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects right away after a suspension; the stored tasks are kept for onConnected.
        apiClient.connect();
    }
}
