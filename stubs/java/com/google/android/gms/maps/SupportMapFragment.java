/*
 * Stand-in for Google Play services maps (the map fragment). A map is a renderer and a device
 * service, not rebuilt (see GoogleMap): its view is the plain MapView stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext(), null);
        return mapView;
    }

    /** Hands over the map of the fragment's view, which must exist by then. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mapView.getMapAsync(callback);
    }
}
