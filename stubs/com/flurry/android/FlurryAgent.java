// Stand-in for the Flurry analytics SDK's FlurryAgent: build starts a session under the key and
// tells the listener; the user id, events and errors are logged instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureExceptions) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i("FlurryAgent", "session started " + apiKey);
            if (listener != null) listener.onSessionStarted();
        }
    }

    public static void setUserId(String userId) {
        Log.i("FlurryAgent", "setUserId " + userId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "logEvent " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i("FlurryAgent", "onError " + errorId + " " + message + " " + errorClass);
    }
}
