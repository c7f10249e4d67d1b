package utils;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Makes the links in a verse comment tappable; a tap opens the link.
 */
public class VerseLinkMovement extends LinkMovementMethod {

    private static VerseLinkMovement instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new VerseLinkMovement();
        }
        return instance;
    }
}
