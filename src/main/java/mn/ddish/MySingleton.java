/*
 * Shares one Volley request queue across the app: getInstance builds the holder on the first call
 * and returns that same holder afterwards, and addToRequestQueue hands each request to its queue.
 */
package mn.ddish;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue, made from the application context.
 */
public class MySingleton {
    private static MySingleton _instance;
    private RequestQueue _requestQueue;

    private MySingleton(Context context) {
        _requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads calling first cannot build two queues; the context passed on any
     * later call is ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (_instance == null) {
            _instance = new MySingleton(context);
        }
        return _instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        _requestQueue.add(req);
    }
}
