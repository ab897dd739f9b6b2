/*
 * Builds a two-wheel picker from the country names and per-country Area lists in the arguments,
 * and reports the chosen Area when OK is tapped. The country wheel drives the city wheel through
 * updateCities. The selected indices live in the argument bundle, and the OK handler reads them
 * back from there rather than asking the wheels. The dialog always closes on OK, whether or not an
 * Area was reported.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.database.model.Area;
import com.obtalin.R;
import com.obtalin.component.wheel.widget.WheelView;
import com.obtalin.listeners.AreaCityChangedListener;
import com.obtalin.listeners.AreaCityScrollListener;
import com.obtalin.listeners.AreaCountryChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks an area on two wheels, country then city. The arguments carry "countries", one "city&lt;n&gt;"
 * list per country, "title" and the chosen "countryIndex" / "cityIndex", which the wheels keep updated.
 */
public class AreaDialogFragment extends DialogFragment {

    public interface OnAreaChangedListener {
        void onAreaChanged(Area area);
    }

    /**
     * Read only when OK is tapped; if it is null the choice is dropped, but the dialog still
     * closes.
     */
    public OnAreaChangedListener listener;
    public WheelView countryWheel;
    public WheelView cityWheel;
    public boolean scrolling;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_area, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        countryWheel = view.findViewById(R.id.country_wheel);
        cityWheel = view.findViewById(R.id.city_wheel);
        int countryIndex = args.getInt("countryIndex");
        countryWheel.setItems(Arrays.asList(args.getStringArray("countries")));
        countryWheel.setCurrentItem(countryIndex, false);
        // Must run before the city index is set, because the city wheel holds this country's
        // cities only after this call.
        updateCities(countryWheel, countryIndex);
        cityWheel.setCurrentItem(args.getInt("cityIndex"), false);
        // Listeners are attached only after the initial selection, so the setCurrentItem calls
        // above cannot reach them.
        countryWheel.addChangingListener(new AreaCountryChangedListener(this));
        cityWheel.addChangingListener(new AreaCityChangedListener(this));
        cityWheel.addScrollingListener(new AreaCityScrollListener(this, cityWheel));
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            Bundle a = getArguments();
            // The list is looked up by the stored country index; for example, countryIndex 2 reads
            // "city2".
            ArrayList<Area> cities = a.getParcelableArrayList("city" + a.getInt("countryIndex"));
            int cityIndex = a.getInt("cityIndex");
            // A missing list, or an index past its end, reports nothing. For example, cityIndex 3
            // with three cities skips the listener but still dismisses.
            if (listener != null && cities != null && cityIndex < cities.size()) {
                listener.onAreaChanged(cities.get(cityIndex));
            }
            dismissAllowingStateLoss();
        });
        return view;
    }

    /** Fills the city wheel with the cities of the country at countryIndex. */
    public void updateCities(WheelView countryWheel, int countryIndex) {
        // A country with no "city<n>" entry gives an empty city wheel rather than an error.
        ArrayList<Area> cities = getArguments().getParcelableArrayList("city" + countryIndex);
        List<String> names = new ArrayList<>();
        if (cities != null) {
            for (Area area : cities) {
                names.add(area.name);
            }
        }
        cityWheel.setItems(names);
    }
}
