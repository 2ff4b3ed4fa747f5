/*
 * Hosts a Google map showing one marker at a fixed coordinate. onCreateView inflates the layout
 * and asks the SupportMapFragment with id map for its map, looking it up in the activity's
 * fragment manager rather than a child manager. onMapReady then adds the marker and centres the
 * camera on it. That map fragment must already be registered with the activity when onCreateView
 * runs.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerex.zoobii.R;

public class GoogleMapFragment extends Fragment implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private Marker marker;
    private View mapLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout parameters are not resolved against
        // a parent here.
        mapLayout = inflater.inflate(R.layout.fragmet_googlemap, null);
        SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return mapLayout;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A fixed coordinate, not read from any device or location source.
        LatLng latLngGoogle = new LatLng(29.4969857259, 106.6552641555);
        marker = googleMap.addMarker(new MarkerOptions().position(latLngGoogle)
                .title("我的位置")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point))
                .infoWindowAnchor(0.5f, 0.5f));
        // newLatLng moves the centre but keeps the current zoom level.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLngGoogle));
    }
}
