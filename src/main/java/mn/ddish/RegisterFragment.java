/*
 * Sends the smart card number and phone number to app/register and, on success, moves on to
 * RegisterVerifyFragment. doRegister reads both fields, passes them through encrypt and posts them
 * through the MySingleton queue, and _retreiving makes taps do nothing while a request is pending.
 * On success the plain phone number is left in PublicItems for the verify step; otherwise the
 * server's "error" text is shown as a toast.
 */
package mn.ddish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mn.ddish.items.PublicItems;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends VenFragment {
    private static String _URL = PublicItems.getInstance()._server + "app/register";

    /**
     * True while a register request is pending; each listener clears it.
     */
    private boolean _retreiving = false;

    private EditText etSmartcard;
    private EditText etPhoneno;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBgBlue();
        setTitle(getString(R.string.register));
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        etSmartcard = (EditText) rootView.findViewById(R.id.et_card_no_reg);
        etPhoneno = (EditText) rootView.findViewById(R.id.et_phone_no);

        Button registerBtn = (Button) rootView.findViewById(R.id.b_register2);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        return rootView;
    }

    public void doRegister() {
        if (!_retreiving) {
            _retreiving = true;

            JSONObject params = new JSONObject();
            // Read once, before the request, and captured as final, so the listener stores exactly
            // the number that was sent even if the field is edited meanwhile.
            final String phoneNo = etPhoneno.getText().toString();
            try {
                params.put("p_device_id", "123456");
                params.put("p_smart_card", encrypt(etSmartcard.getText().toString()));
                params.put("p_phone_no", encrypt(phoneNo));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before the isAdded check, so the flag is reset even if the answer
                    // arrives after the screen was left.
                    _retreiving = false;
                    showProgress(false);
                    // After the screen was left there is no context to show the answer in.
                    if (!isAdded()) return;
                    try {
                        // getString gives the text of a boolean too, so true and "true" both
                        // count; a missing "success" or "error" key throws into the catch below.
                        if (response.getString("success").equals("true")) {
                            // The phone number sent with the request is kept for
                            // RegisterVerifyFragment, which sends it along with the code.
                            PublicItems.getInstance()._tempRegisterPhoneNo = phoneNo;
                            MainActivity.changeFragment(new RegisterVerifyFragment(), true);
                        } else {
                            showToast(response.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only resets the flag and spinner with no message; the user
                    // may tap again.
                    _retreiving = false;
                    showProgress(false);
                }
            });

            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

}
