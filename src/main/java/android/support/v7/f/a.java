/*
 * Provides a static beginDelayedTransition that accepts a ViewGroup and does nothing with it.
 */
package android.support.v7.f;

import android.support.annotation.RestrictTo;
import android.view.ViewGroup;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class a {

    public static void beginDelayedTransition(ViewGroup viewGroup) {
    }
}
