/*
 * Lets a logged-in user change the password. The change button runs doChangePassword, which checks
 * that the new password is non-empty and matches its confirmation. It then posts the logged id,
 * session key, old password and new password to the change_pass endpoint through the Volley queue,
 * each passed through encrypt. The id and session key come from PublicItems, where a successful
 * login stores them. A 'true' success value shows a dialog whose OK button pops the back stack;
 * otherwise the server's error text is shown as a toast.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

public class ChangePassFragment extends VenFragment
{
    /**
     * Built once when the class is initialized, so it keeps whatever server address PublicItems
     * held at that moment.
     */
    private static String _URL = PublicItems.getInstance()._server+"app/change_pass";

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordConfirmation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MainActivity.showBg();
        setTitle(getString(R.string.change_password));
        View rootView = inflater.inflate(R.layout.fragment_change_pass, container, false);

        etOldPassword = (EditText)rootView.findViewById(R.id.et_old_password);
        etNewPassword = (EditText)rootView.findViewById(R.id.et_new_password);
        etNewPasswordConfirmation = (EditText)rootView.findViewById(R.id.et_new_password_confirmation);

        Button changeBtn = (Button)rootView.findViewById(R.id.b_change_pass);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword();
            }
        });

        return rootView;
    }

    /**
     * Only the new password is checked here; the old password is sent as typed, even when empty.
     * On a validation failure the error and focus go to the new password field and nothing is
     * sent.
     */
    public void doChangePassword() {
        if ( etNewPassword.getText().length()>0 )
        {
            // Compared as exact strings, so 'abc1' against 'abc1 ' counts as a mismatch.
            if ( etNewPassword.getText().toString().equals(etNewPasswordConfirmation.getText().toString()) )
            {
                JSONObject params = new JSONObject();
                try {
                    // The server's parameter names are used as they stand: the old password goes
                    // under p_name and the new one under p_phone_no.
                    params.put("p_device_id", "123456");
                    params.put("p_my_id", encrypt(PublicItems.getInstance()._loggedId));
                    params.put("p_session_key", encrypt(PublicItems.getInstance()._loggedSessionKey));
                    params.put("p_name", encrypt(etOldPassword.getText().toString()));
                    params.put("p_phone_no", encrypt(etNewPassword.getText().toString()));
                } catch (JSONException e) {
                    // If a put fails, that key is left out and the request is still sent.
                    e.printStackTrace();
                }

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, _URL, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Progress is hidden before the isAdded check, so it is cleared
                                // even when the screen has been left.
                                showProgress(false);
                                // After the screen was left there is no context to show the answer in.
                                if (!isAdded()) return;
                                try {
                                    Log.e("VENTRACE", "trace1");
                                    // getString also turns a JSON boolean true into 'true'. A
                                    // missing success key throws into the catch below, which only
                                    // logs.
                                    if (response.getString("success").equals("true")) {
                                        // The dialog can't be dismissed with Back or an outside
                                        // tap. Only OK closes it, and OK pops this screen off the
                                        // back stack.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage(getString(R.string.change_password_success))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else
                                    {
                                        // Any other success value shows the server's error text; a
                                        // reply without an error key throws instead.
                                        showToast(response.getString("error"));
                                    }
                                } catch (JSONException e) {
                                    Log.e("VENTRACE", "trace3 "+e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or HTTP failure only hides the progress and logs; the
                                // user sees no message.
                                showProgress(false);
                                Log.e("VENTRACE", "trace2");
                            }
                        });
                showProgress(true);
                MySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            } else
            {
                etNewPassword.setError(getString(R.string.error_password_not_equal));
                etNewPassword.requestFocus();
            }
        } else
        {
            etNewPassword.setError(getString(R.string.error_invalid_password));
            etNewPassword.requestFocus();
        }
    }
}
