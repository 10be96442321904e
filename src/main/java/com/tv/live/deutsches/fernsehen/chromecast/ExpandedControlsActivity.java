package com.tv.live.deutsches.fernsehen.chromecast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.tv.live.deutsches.fernsehen.R;

/**
 * Full-screen controls for what is being cast, opened by {@link ChromeCastUtil} after a load. Adds
 * the Cast button to the options menu so the session can be managed from here.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first, then the Cast button is added; the menu resource must
        // contain media_route_menu_item.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
