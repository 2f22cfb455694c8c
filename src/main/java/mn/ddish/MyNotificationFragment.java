/*
 * Lists the user's notifications and shows the full text of one in a dialog when its row is
 * tapped. Each resume calls getNotificationList. It clears the shared list, posts the encrypted id
 * and session key through Volley, and fills the list from the "notifications" array. The click
 * handler reads the tapped row straight from _channels by position, so the list and the adapter
 * must stay in step. The _retreiving flag blocks overlapping loads.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.CDRListAdapter;
import mn.ddish.items.CDRItem;
import mn.ddish.items.PublicItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationFragment extends VenFragment {

	private static String _URL = PublicItems.getInstance()._server + "app/my_notification";
	private boolean _retreiving = false;
	ListView _lvChannel;

	/**
	 * The same list object backs both the adapter and the click handler. It is mutated in place so
	 * that list positions match the rows on screen.
	 */
	private List<CDRItem> _channels = new ArrayList<>();
	CDRListAdapter _chListAdapter;

	public MyNotificationFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_my_notification));
		View rootView = inflater.inflate(R.layout.fragment_my_notification, container, false);

		_lvChannel = (ListView) rootView.findViewById(R.id.lv_my_notification);
		_chListAdapter = new CDRListAdapter(_channels, getContext());
		_lvChannel.setAdapter(_chListAdapter);
		_lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The position is used directly as an index into _channels, which holds only when every
		// change to the list is followed by an adapter notification.
		_lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Logs the tap through the base class's l before the dialog is built.
				l("clicked");
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// The title comes from the amount slot (notification title) and the message from
				// the name slot (notification text). The dialog is not cancelable, so only OK
				// closes it, and the empty handler relies on the default dismiss.
				builder.setTitle(_channels.get(position).get_amount() )
						.setMessage(_channels.get(position).get_name())
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getNotificationList();
	}

	/**
	 * Returns while a request is pending. Otherwise it clears the rows so a reload never
	 * duplicates them.
	 */
	public void getNotificationList() {
		if (_retreiving)
			return;
		_retreiving = true;
		_channels.clear();
		_chListAdapter.notifyDataSetChanged();

		JSONObject params = new JSONObject();
		try {
			params.put("p_device_id", "123456");
			params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
			params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.POST, _URL, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The flag and progress are reset before parsing, so a bad response still
						// allows the next load.
						_retreiving = false;
						showProgress(false);
						try {
							if(response.getString("success").equals("true")) {
								// packages is an array
								JSONArray packages = (JSONArray)response.get("notifications");
								for(int i=0; i<packages.length(); i++) {
									JSONObject _p = (JSONObject)packages.get(i);
									// The date and time slots are empty. The title goes into the
									// amount slot, the text into the name slot, the first ten
									// characters of datetime into the product slot, and the title
									// again into the channel slot. A datetime shorter than ten
									// characters makes substring throw
									// StringIndexOutOfBoundsException, which is not a
									// JSONException.
									_channels.add(new CDRItem(
											"",
											"",
											_p.getString("title"),
											_p.getString("text"),
											_p.getString("datetime").substring(0, 10),
											_p.getString("title")
									) );
								}
								_chListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// The catch only prints the trace; rows parsed before the failure stay
							// in the list.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only frees the flag and hides the progress.
						_retreiving = false;
						showProgress(false);
					}
				});

		showProgress(true);
		// Add the request to the RequestQueue.
		MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
	}

}
