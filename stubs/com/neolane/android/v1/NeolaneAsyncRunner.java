// Stand-in for the Neolane (Adobe Campaign) SDK, which no registry serves: runs a Neolane call on
// a background thread and answers its listener.
package com.neolane.android.v1;

import android.content.Context;

import java.io.IOException;

public class NeolaneAsyncRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onNeolaneException(NeolaneException e, Object state);
    }

    private final Neolane neolane;

    public NeolaneAsyncRunner(Neolane neolane) {
        this.neolane = neolane;
    }

    public void registerDevice(final String token, final String userKey, final Context context,
                               final RequestListener listener, final Object state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    neolane.registerDevice(token, userKey, context);
                    listener.onComplete(userKey, state);
                } catch (NeolaneException e) {
                    listener.onNeolaneException(e, state);
                }
            }
        }).start();
    }
}
