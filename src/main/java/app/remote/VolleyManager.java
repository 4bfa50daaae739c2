/*
 * Sends Volley GET string requests through one shared RequestQueue backed by a 1 MB disk cache,
 * and answers from that cache when an entry's server date is under 60 minutes old. doStringRequest
 * checks getCachedResponse first; otherwise it wraps the caller's listeners so that whichever
 * fires cancels a per-request Timer, then sends a TimeoutStringRequest that reports a time out
 * error and cancels itself if no answer comes within 8 seconds. The singleton, its context and the
 * request counter are static and shared by all callers.
 */
package app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VolleyManager {
    private RequestQueue requestQueue;

    private static VolleyManager instance;
    private static Context appContext;
    private static int requestCount;
    /**
     * The first context passed is kept; once the instance exists, later context arguments to
     * getInstance are ignored.
     */
    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getQueue();
    }

    public static void doStringRequest(String url, Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
        Log.d("VolleyManager", "doStringRequest " + url);
        String cached = getCachedResponse(context, url);
        // getCachedResponse returns an empty string for a missing or expired entry, so only a
        // fresh cached body skips the network, and it is delivered synchronously on the calling
        // thread.
        if(cached != null && !cached.isEmpty()) {
            Log.d("VolleyManager", "doStringRequest found response in cache " + cached);
            if(listener != null) listener.onResponse(cached);
            return;
        }
        Timer timer = new Timer();
        final Response.Listener<String> successListener = listener;
        final Response.ErrorListener failListener = errorListener;
        Response.Listener<String> successEnhancedListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("VolleyManager", "onResponse  "+response);
                if(successListener!= null)successListener.onResponse(response);
                // Cancelling here stops the 8-second timeout task after a real answer.
                timer.cancel();
            }
        };
        Response.ErrorListener errorEnhancedListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VolleyManager", "onErrorResponse "+error);
                if(failListener != null) failListener.onErrorResponse(error);
                timer.cancel();
            }
        };
        TimeoutStringRequest stringRequest = new TimeoutStringRequest(Request.Method.GET, url, successEnhancedListener, errorEnhancedListener, timer);
        // 1500 ms per attempt, no retries, backoff multiplier 1; the timer separately gives the
        // whole request, queue wait included, 8 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1500,0,1f));
        stringRequest.setSequence(requestCount++);
        stringRequest.setTag(tag);
        // The wrapped error listener is handed over so a timeout also reaches the caller through
        // the path that cancels the timer.
        stringRequest.sendWithTimeout(VolleyManager.getInstance(context).getQueue(), errorEnhancedListener);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }
    public static long minutesBetween(long startInMS, long endInMS) {
        long diff = endInMS - startInMS;
        // Integer division truncates: 3,599,999 ms gives 59 minutes and 3,600,000 ms gives 60.
        return diff/(1000*60);
    }
    public static String getCachedResponse(Context context, String requestURL) {
        RequestQueue vQueue = VolleyManager.getInstance(context).getQueue();
        String cacheString = "";
        Cache.Entry entry =  vQueue.getCache().get(requestURL);
        Calendar calendar = Calendar.getInstance();
        if(entry != null) try {
            long timeInms = calendar.getTimeInMillis();
            long diff = minutesBetween(entry.serverDate, timeInms);
            // Example: server date 10:00 and now 10:59 give 59, so the body is decoded as UTF-8;
            // at 11:00 the entry is invalidated with fullExpire and an empty string comes back.
            if(diff >= 60 ) {
                vQueue.getCache().invalidate(requestURL,true);
                Log.d("VolleyManager", "getCache() expired "+requestURL);
            }
            else cacheString = new String(entry.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cacheString;
    }
    public RequestQueue getQueue() {
        if (requestQueue == null) {
            // Uses the static appContext, so the constructor must set it before calling this.
            DiskBasedCache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1024 * 1024); // 1MB cap
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    public static class TimeoutStringRequest extends StringRequest {

        Timer timer;
        public TimeoutStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Timer timer) {
            super(method, url, listener, errorListener);
            this.timer = timer;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return super.parseNetworkResponse(response);
        }

        /**
         * Volley sends these headers with every request; they match the ones RequestInterceptor
         * adds to Retrofit calls.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String>  params = new HashMap<>();
            params.put("api-version", String.valueOf(462));
            params.put("api-package", "animated.wallpapers.future.clock.widget");
            return params;
        }

        public void sendWithTimeout(RequestQueue queue, final Response.ErrorListener errorListener) {

            queue.add(this);
            timer.schedule( new TimerTask() {
                @Override
                public void run() {
                    // Posting to the main looper runs the error listener on the main thread, where
                    // Volley also delivers its own callbacks.
                    if(errorListener != null) new Handler(Looper.getMainLooper()).post(() -> errorListener.onErrorResponse(new VolleyError("time out")));
                    this.cancel();
                    // Removing the request from the queue stops a late network answer from
                    // reaching the listeners after the time out.
                    queue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            return request.equals(TimeoutStringRequest.this);
                        }
                    });

                }
            }, 8000);
        }
    }
}
