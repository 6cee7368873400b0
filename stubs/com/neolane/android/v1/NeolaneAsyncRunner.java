// Stand-in for the Neolane (Adobe Campaign) SDK, which no registry serves: the listener that its
// asynchronous calls answer.
package com.neolane.android.v1;

import java.io.IOException;

public class NeolaneAsyncRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onNeolaneException(NeolaneException e, Object state);
    }
}
