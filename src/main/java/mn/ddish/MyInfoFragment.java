/*
 * Shows the logged-in user's account details as label and value rows and offers a button that
 * opens the password change screen. Each resume calls getMyInfoList. It empties the shared list,
 * posts the encrypted id and session key through Volley, and on success adds five rows taken from
 * fields at the top level of the response. The _retreiving flag keeps overlapping loads from
 * starting, and both listeners clear it.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mn.ddish.adapters.MyInfoListAdapter;
import mn.ddish.items.MyInfoItem;
import mn.ddish.items.PublicItems;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends VenFragment {

	private static String _URL = PublicItems.getInstance()._server + "app/my_info";
	private boolean _retreiving = false;
	ListView _lvChannel;

	/**
	 * Shared by reference with the adapter built in onCreateView. It is only cleared and appended
	 * to, so the adapter keeps seeing the same list.
	 */
	private List<MyInfoItem> _channels = new ArrayList<>();
	MyInfoListAdapter _chListAdapter;

	public MyInfoFragment() {
		// Required empty public constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.showBg();
		setTitle(getString(R.string.menu_my_info));
		View rootView = inflater.inflate(R.layout.fragment_my_info, container, false);

		// getMyInfoList uses _chListAdapter, so this view and adapter setup must run before
		// onResume can load anything.
		_lvChannel = (ListView) rootView.findViewById(R.id.lv_my_info);
		_chListAdapter = new MyInfoListAdapter(_channels, getContext());
		_lvChannel.setAdapter(_chListAdapter);
		_lvChannel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Button changeBtn = (Button)rootView.findViewById(R.id.b_change_password);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts a new ChangePassFragment in place through MainActivity; no data is handed
				// over from this screen.
				MainActivity.changeFragment(new ChangePassFragment(), true);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getMyInfoList();
	}

	/**
	 * Returns at once while a request is pending. Otherwise it empties the rows, so a reload never
	 * shows the details twice.
	 */
	public void getMyInfoList() {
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
						// The flag and progress are reset before the isAdded check, so leaving the
						// screen does not block the next load.
						_retreiving = false;
						showProgress(false);
						// After the screen was left there is no context to show the answer in.
						if (!isAdded()) return;
						try {
							// Any success value other than "true" leaves the list empty, and the
							// adapter already knows that from the clear.
							if(response.getString("success").equals("true")) {
								// Rows are always added in this order: card, phone, first name,
								// last name, address. If any field is missing, getString throws,
								// the rows before it stay in the list and the catch notifies.
								_channels.add(new MyInfoItem(response.getString("card_no"), getString(R.string.smart_card_no) ));
								_channels.add(new MyInfoItem(response.getString("phone_no"), getString(R.string.primary_phone_no) ));
								_channels.add(new MyInfoItem(response.getString("first_name"), getString(R.string.first_name) ));
								_channels.add(new MyInfoItem(response.getString("last_name"), getString(R.string.last_name) ));
								_channels.add(new MyInfoItem(response.getString("address"), getString(R.string.address) ));
								_chListAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							_chListAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only frees the flag and hides the progress; the list
						// stays empty with no message.
						_retreiving = false;
						showProgress(false);
					}
				});

		showProgress(true);
		// Add the request to the RequestQueue.
		MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
	}

}
