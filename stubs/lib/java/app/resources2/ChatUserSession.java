// Stand-in for the chat SDK's user session set-up, which no registry here serves; see ChatSdk.
package app.resources2;

import android.app.Activity;
import android.os.Bundle;

public class ChatUserSession {
    private static Bundle session;

    /**
     * Keeps the signed-in user's details for the chat screens.
     */
    public static void setup(Activity activity, Bundle userDetails) {
        session = userDetails;
    }
}
