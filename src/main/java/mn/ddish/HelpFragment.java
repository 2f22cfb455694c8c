/*
 * Shows a fixed menu of five help entries and opens the matching screen when one is tapped.
 * buildList fills the shared list with labels from string resources and a type code for each
 * entry. The click listener switches on the type code of the tapped entry. The order, satellite,
 * FAQ and branch entries open their fragments through MainActivity.changeFragment. The call center
 * entry dials the call_center_no number, first asking for the phone permission when it is missing.
 */
package mn.ddish;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.HelpListAdapter;
import mn.ddish.items.HelpItem;

public class HelpFragment extends VenFragment
{
    ListView _lvChannel;
    HelpListAdapter _chListAdapter;
    /**
     * Filled only by buildList, so list positions follow the order of the adds there.
     */
    private List<HelpItem> _channels = new ArrayList<HelpItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MainActivity.showBg();
        setTitle(getString(R.string.menu_help));

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        _lvChannel = (ListView)rootView.findViewById(R.id.lv_help);
        _chListAdapter = new HelpListAdapter(_channels, getContext());
        // The adapter must exist before buildList runs, because buildList notifies it. The list is
        // rebuilt each time the view is created.
        buildList();
        _lvChannel.setAdapter(_chListAdapter);
        _lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The tapped position indexes straight into _channels, which works because the adapter was
        // built on that same list.
        _lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Type codes come from buildList. Any other code does nothing.
                switch ( _channels.get(position).get_type() )
                {
                    case HelpItem.HELP_TYPE_ORDER:
                        MainActivity.changeFragment(new OrderFragment(), true);
                        break;
                    case HelpItem.HELP_TYPE_SATELLITE:
                        MainActivity.changeFragment(new SatelliteFragment(), true);
                        break;
                    case HelpItem.HELP_TYPE_FAQ:
                        MainActivity.changeFragment(new FaqFragment(), true);
                        break;
                    case HelpItem.HELP_TYPE_BRANCH:
                        MainActivity.changeFragment(new MapFragment(), true);
                        break;
                    case HelpItem.HELP_TYPE_CALL_CENTER:
                        try {
                            // ACTION_CALL dials at once and needs CALL_PHONE. Without it the
                            // permission is asked for, and a tap after it is granted calls.
                            Intent intent = new Intent(Intent.ACTION_CALL);

                            // The tel: prefix makes ACTION_CALL treat the string as a phone
                            // number.
                            intent.setData(Uri.parse("tel:"+getString(R.string.call_center_no)));
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // Request code 5 identifies this request in the permission result.
                                // The break leaves the switch without starting the call.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 5);
                                break;
                            }
                            getContext().startActivity(intent);
                        } catch (Exception ex) {ex.printStackTrace();}
                        break;
                }
            }
        });

        return rootView;
    }

    public void buildList()
    {
        // Cleared first, so repeated calls keep exactly five entries.
        _channels.clear();
        _channels.add(new HelpItem(getString(R.string.help_order), HelpItem.HELP_TYPE_ORDER));
        _channels.add(new HelpItem(getString(R.string.help_satellite), HelpItem.HELP_TYPE_SATELLITE));
        _channels.add(new HelpItem(getString(R.string.help_faq), HelpItem.HELP_TYPE_FAQ));
        _channels.add(new HelpItem(getString(R.string.help_branch), HelpItem.HELP_TYPE_BRANCH));
        _channels.add(new HelpItem(getString(R.string.help_call_center), HelpItem.HELP_TYPE_CALL_CENTER));
        _chListAdapter.notifyDataSetChanged();
    }
}
