/*
 * Final sign-up step: sends the code the user typed, together with the phone number
 * RegisterFragment left in PublicItems, to app/verify. doVerify passes both through encrypt, posts
 * them through the MySingleton queue and ignores taps while _retreiving is set. On success a
 * dialog appears whose OK button switches to LoginFragment; any other answer shows the server's
 * "error" text as a toast, and a network error only clears the spinner and the flag.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class RegisterVerifyFragment extends VenFragment {
    private static String _URL = PublicItems.getInstance()._server + "app/verify";

    /**
     * True while a verify request is pending; both listeners clear it, the success one before its
     * isAdded check.
     */
    private boolean _retreiving = false;

    private EditText etVerifycode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.hideBgBlue();
        setTitle(getString(R.string.verify));
        View rootView = inflater.inflate(R.layout.fragment_register_verify, container, false);

        etVerifycode = (EditText) rootView.findViewById(R.id.et_verify_code);

        Button verifyBtn = (Button) rootView.findViewById(R.id.b_verify);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerify();
            }
        });

        return rootView;
    }

    public void doVerify() {
        if (!_retreiving) {
            _retreiving = true;

            JSONObject params = new JSONObject();
            try {
                params.put("p_device_id", "123456");
                params.put("p_verify_code", encrypt(etVerifycode.getText().toString()));
                // _tempRegisterPhoneNo is set by RegisterFragment after a successful register, so
                // this screen depends on that step having run first.
                params.put("p_phone_no", encrypt(PublicItems.getInstance()._tempRegisterPhoneNo));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    _retreiving = false;
                    showProgress(false);
                    // After the screen was left there is no context to show the answer in.
                    if (!isAdded()) return;
                    try {
                        if (response.getString("success").equals("true")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // The dialog cannot be cancelled, so its OK button is the way on to
                            // the login screen.
                            builder.setTitle(getString(R.string.register_success))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // LoginFragment is opened with false, where the
                                                    // forward steps of sign-up pass true.
                                                    MainActivity.changeFragment(new LoginFragment(), false);
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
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
                    // A network error gives no message; the user may enter the code and tap again.
                    _retreiving = false;
                    showProgress(false);
                }
            });

            showProgress(true);
            MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
    }

}
