/* Stand-in for GeckoView's GeckoView: the browser engine can't be had here. A plain FrameLayout
 * that holds the session it shows; nothing is rendered. */
package org.mozilla.geckoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeckoView extends FrameLayout {

    private GeckoSession mSession;

    public GeckoView(Context context) {
        super(context);
    }

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public GeckoSession getSession() {
        return mSession;
    }

    public void setSession(@NonNull GeckoSession session) {
        mSession = session;
    }
}
