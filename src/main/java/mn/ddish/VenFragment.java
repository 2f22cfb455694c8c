/*
 * Base fragment for the app's screens, holding shared helpers for the activity title, toasts,
 * logging, a loading dialog and alerts. The title is stored in _title so onResume can apply it
 * again each time the fragment returns to the front. Subclasses override set to receive a channel
 * and call showProgress around network requests, turning it on before a request and off in its
 * callbacks.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

public class VenFragment extends Fragment {
    public static final String TAG = "VENTRACE";
    public String _title = "";


    /**
     * The activity call is wrapped because getActivity() is null before the fragment is attached;
     * the title is still kept and applied later in onResume.
     */
    public void setTitle(String title){
        _title = title;
        try {
            getActivity().setTitle(_title);
        }catch(Exception e){}

    }

    public void onResume() {
        super.onResume();
        getActivity().setTitle(_title);
        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() < 2){

        }
    }

    public void showToast(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public void l(String log) {
        Log.e(TAG, log);
    }

    private ProgressDialog _pdlg = null;
    /**
     * Returns its argument unchanged.
     */
    public String encrypt(String text){
        return text;
    }

    public void showProgress(boolean show){
        if(show){
            Context context = getContext();
            // With no context, when the fragment is detached, no dialog is made and _pdlg keeps
            // its old value.
            if(context == null) return;
            _pdlg = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
            // Any key, Back included, closes the dialog and clears _pdlg; returning false lets the
            // key go on to its normal handling.
            _pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (_pdlg != null)
                        _pdlg.dismiss();
                    _pdlg = null;
                    return false;
                }
            });
        }
        else if(_pdlg != null)
            _pdlg.dismiss();
    }

    /**
     * Empty default, so any screen can receive a channel even if it ignores it.
     */
    public void set(String channelId, String channelName){

    }



    public void showAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
