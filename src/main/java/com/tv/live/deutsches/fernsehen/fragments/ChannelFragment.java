/*
 * Abstract base for fragments that show one TV station's page. When its view is created, it reads
 * the Station that the host ChannelActivity passed in its intent bundle and keeps it, with the
 * touch and fullscreen listeners, for subclasses. Subclasses call this onCreateView first, so
 * station is set before they use it. By default reload and fullscreen do nothing and the cookie
 * button is hidden.
 */
package com.tv.live.deutsches.fernsehen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.interfaces.FullscreenEventListener;
import com.tv.live.deutsches.fernsehen.models.Station;

@Keep
public abstract class ChannelFragment extends Fragment implements ChannelFragmentInterface {
    OnEventListener onEventListener;
    public FullscreenEventListener fullscreenEventListener;
    Station station;

    public void setOnEventListener(OnEventListener onEventListenerParam) {
        onEventListener = onEventListenerParam;
    }

    @Override
    public String getUrl() {
        return station.url;
    }

    @Override
    public void fullscreen(boolean isFullscreen) {

    }

    public void setFullscreenEventListener(FullscreenEventListener listener) {
        fullscreenEventListener = listener;
    }

    public interface OnEventListener {
        public void webViewTouched();
    }

    /**
     * Hides the button; neither subclass here overrides this.
     */
    public void setClearCookiesButton(FloatingActionButton fab) {
        fab.setVisibility(View.GONE);
    }

    public abstract void clearCookies();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the host to be a ChannelActivity. If the bundle has no Station under the
        // key "station", station stays null and getUrl throws.
        Bundle stationBundle  = ((ChannelActivity)getActivity()).getBundleFromIntent();
        station = (Station) stationBundle.getSerializable("station");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void reload() {

    }

}
