/* Stand-in for the Cast framework's CastButtonFactory: play-services-cast-framework and the
 * MediaRouter device picker can't be had here. The cast menu item is shown, and tapping it connects
 * straight to the stand-in receiver (there is only one device, so no picker). */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Makes the item with the given id visible and lets a tap on it start a cast session.
     *
     * @return the menu item
     * @throws IllegalArgumentException if the menu has no item with that id
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu has no item with id " + menuResourceId);
        }
        final Context appContext = context.getApplicationContext();
        // Always visible; the real button hides until a device is found.
        item.setVisible(true);
        item.setOnMenuItemClickListener(menuItem -> {
            CastContext.getSharedInstance(appContext).getSessionManager().startSession();
            return true;
        });
        return item;
    }
}
