/*
 * Shows and removes a single full-window overlay fragment, held in a static field. Both show
 * methods first remove any current overlay, then add a new OverlayFragment on top of the
 * activity's decor view; they differ only in the flag passed to newInstance. isOverlayShown
 * reports whether a fragment is held, and the field is cleared as soon as removal is requested.
 */
package app.media;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.valvozo.android.ui.Callbacks;
import com.valvozo.android.ui.OverlayFragment;

public class OverlayManager {

    private static OverlayFragment overlayFragment;

    public static void showOverlay(Activity context) {
        hideOverlay(context);

        View containerView = context.getWindow().getDecorView();
        // The decor view gets a fixed id so that it can serve as the container the fragment
        // transaction adds to.
        containerView.setId(99);
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        overlayFragment = OverlayFragment.newInstance(true);
        fragmentTransaction.add(containerView.getId(), overlayFragment);
        fragmentTransaction.commit();
    }

    public static void showOverlayOpaque(Activity context) {
        hideOverlay(context);

        View containerView = context.getWindow().getDecorView();
        containerView.setId(99);
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        overlayFragment = OverlayFragment.newInstance(false);
        fragmentTransaction.add(containerView.getId(), overlayFragment);
        fragmentTransaction.commit();
    }

    public static void hideOverlay(Activity context) {
        removeOverlay(context, null);
    }

    public static void removeOverlay(Activity context, Callbacks.OnCompleteListener listener) {
        if (overlayFragment != null) {
            // The listener is handed to the fragment instead of being called here. It is called at
            // once only when there is no fragment, or when the fragment has no manager.
            overlayFragment.setOnRemovedListener(listener);

            // The overlay is removed from the activity that holds it, which may not be the given
            // one; an overlay whose activity is already gone is gone with it.
            FragmentManager fragmentManager = overlayFragment.getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(overlayFragment);
                // commitAllowingStateLoss lets the removal go ahead even after the activity has
                // saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            } else if (listener != null) {
                listener.onComplete();
            }
            overlayFragment = null;
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    public static boolean isOverlayShown() {
        return overlayFragment != null;
    }

}
