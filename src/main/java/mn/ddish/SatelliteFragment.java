/*
 * Shows the satellite help screen: when its view is created it sets the activity title from a
 * string resource and inflates a fixed layout, fetching nothing.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static screen: it sets the title and inflates its layout, and loads no data.
 */
public class SatelliteFragment extends VenFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setTitle(getString(R.string.help_satellite));
        View rootView = inflater.inflate(R.layout.fragment_satellite, container, false);

        return rootView;
    }
}
