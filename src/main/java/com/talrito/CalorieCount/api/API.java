/*
 * Static client for the app's remote JSON API. Each public wrapper method builds an
 * APIMethodInvocation with a server method name, a GET or POST type and a response handler, fills
 * in its parameters and passes it to queueAuthorizedCall or queueUnauthorizedCall. A GET made
 * while no queue worker is busy runs at once on a cached thread pool. Every other call waits in
 * one of two FIFOs, each drained by its own endless thread started when the class loads, so POSTs
 * run one at a time per FIFO in arrival order. postRequest does the network work: it signs
 * authorized calls with a digest Authorization header built from stored credentials, unwraps the
 * server's "response" object and maps each failure to an ErrorResponse code. Results go to the
 * handler on the call's activity UI thread when there is one; while offline, some write methods
 * are stored through DatabaseHelper and NetworkQueueThread replays them later.
 */
package com.talrito.CalorieCount.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.RatingsNag;
import com.talrito.CalorieCount.db.DatabaseHelper;
import com.talrito.CalorieCount.request.GetAlogDataRequest;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.LoginUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and behaviour are static and shared by every screen. Creating an instance only
 * restarts the offline replay thread when it is not running.
 */
@SuppressWarnings("unused")
public class API {

    /**
     * Shared source of the per-request nonce in authorizationString.
     */
    private static final Random random = new Random();
    /**
     * Maps a call's parameterString to true while that exact request is in flight and to false
     * once it finishes. Entries are overwritten, never removed, so the map holds one entry per
     * distinct request ever sent.
     */
    private static ConcurrentMap<String, Boolean> callMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Mirrors busyPostThreads > 0. The queue methods read it without locking, and volatile makes
     * each write from setWaitingForPostRequest visible to them.
     */
    private static volatile Boolean waitingForPostRequest = false;
    /**
     * Number of FIFO worker threads that are handling a dequeued call. It changes only inside the
     * synchronized setWaitingForPostRequest, and only the two FIFO workers call that, so it stays
     * between 0 and 2.
     */
    private static int busyPostThreads = 0;
    /**
     * Runs the GET calls chosen for immediate execution. A cached pool creates threads on demand
     * and reuses idle ones, so several such GETs can run at the same time.
     */
    private static ExecutorService asyncThreadPool = Executors.newCachedThreadPool();
    /**
     * Created here but not started. The constructor or startOfflineQueueing starts it, and after
     * it finishes it is replaced by a new thread.
     */
    private static NetworkQueueThread networkQueueThread = new NetworkQueueThread();
    private static final String TAG = "API";
    	 
    /**
     * Fire-and-forget handler for calls whose result the caller ignores. postAuthorizedRequest and
     * postUnathorizedRequest test for this type and skip calling it. Its logging therefore runs
     * only when other code invokes handleResponse directly.
     */
    public static final class EmptyResponseHandler implements APIResponseHandler {

        @Override
        public void handleResponse(APIResponse response) {
            // Only error responses are logged, one line per error code with that code's message.
            // Successful responses are discarded.
            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response;
                Log.e(TAG, "Error from background processing of request");
                for (int errorCode : error.getCodes()) {
                    Log.e(TAG, "Error [" + errorCode + "] [" + error.getMessage(errorCode) + "]");
                }
            }
        }

        /**
         * Returns null, so this handler ties no request to a screen.
         */
        @Override
        public AbstractCalorieCountActivity getActivity() {
            return null;
        }

        /**
         * Returns null, so no context comes from this handler when a content resolver is needed.
         */
        @Override
        public Context getContext() {
            return null;
        }

    }

    /**
     * Names of SharedPreferences files followed by keys inside them. The CREDENTIALS file holds
     * the USER and PASSWORD entries read by authorizationString, get_userid, get_useridAsync and
     * NetworkQueueThread.
     */
    public static final String PIC = "com.talrito.caloriecount.android.pic";
    public static final String CREDENTIALS = "com.talrito.caloriecount.android.credentialsFile";
    public static final String STATE_SETTINGS = "com.talrito.caloriecount.android.stateFile";
    public static final String NAG_SETTINGS = "com.talrito.caloriecount.android.nagFile";
    @Deprecated
    public static final String LEGACYMEMBERNAME = "com.talrito.caloriecount.android.membername";
    /**
     * Each read of USER and PASSWORD in this class uses a fixed default string to mean "not
     * stored". Code here compares against that same default to detect a missing login.
     */
    public static final String USER = "com.talrito.caloriecount.android.user";
    public static final String PASSWORD = "com.talrito.caloriecount.android.password";
    public static final String AMR = "com.talrito.calorieCount.android.amr";
    public static final String BIRTHDAY = "com.talrito.caloriecount.android.birthday";
    public static final String GENDER = "com.talrito.caloriecount.android.gender";
    public static final String USERID = "com.talrito.caloriecount.android.userid";
    
	/**
	 * Notification id passed to CalorieCountApplication.notify after every POST whose server
	 * status is "ok".
	 */
	public static final int NOTIFICATION_POST_POSTED = 2312247;

    // FIFO for the authorized APICalls
    private static final LinkedBlockingQueue<APIMethodInvocation> authorizedFifo = new LinkedBlockingQueue<APIMethodInvocation>();

    // The thread that actually does the work of authorized calls. This will
    // always
    // be alive while the application is running.
    private static final Thread authorizedThread = new Thread(new Runnable() {

        // The loop has no exit condition. Each pass blocks inside authorizedFifo.take() until a
        // call arrives, and an interrupt during that wait is swallowed so the loop keeps going.
        @Override
        public void run() {
            while (true) {
                postAuthorizedRequest();
            }
        }

    }, "APIAuthorizedThread");

    // Start the Thread running
    static {
        // Static initializers run in source order, so authorizedFifo already exists when this
        // thread starts taking from it.
        authorizedThread.start();
    }

    // FIFO for the Unauthorized Calls
    private static final LinkedBlockingQueue<APIMethodInvocation> unauthorizedFifo = new LinkedBlockingQueue<APIMethodInvocation>();

    // The Thread that actually does the work if unauthorized calls
    private static final Thread unauthorizedThread = new Thread(new Runnable() {

        // Same endless loop as the authorized worker, but it drains unauthorizedFifo.
        @Override
        public void run() {
            while (true) {
                postUnauthorizedRequest();
            }
        }

    }, "APIUnuthorizedThread");

    // Start the thread running
    static {
        // Starts the second worker as soon as the class loads, after unauthorizedFifo has been
        // created above.
        unauthorizedThread.start();
    }

    /**
     * On the first instance the statically created thread is not alive, so it is replaced and
     * started. Later instances restart replay only if the previous thread has ended. start()
     * throws IllegalThreadStateException when a thread is started twice, and that case is ignored.
     */
    public API() {
        try {
            if (networkQueueThread != null && !networkQueueThread.isAlive()) {
                networkQueueThread = new NetworkQueueThread();
                networkQueueThread.start();
            }
        } catch (IllegalThreadStateException e) {
        }
    }

    /**
     * Reads the whole stream with the platform default charset and appends "\n" after every line.
     * For example, "a\r\nb" becomes "a\nb\n". An IOException ends reading early and returns what
     * was read so far. The stream is closed in finally in every case.
     */
    private static String convertStreamToString(InputStream is) {
        // convert input stream to string
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips the line terminator, so a newline is re-added here to keep line
                // breaks in the result.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing here means callers get the stream closed even when reading fails.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 of the input's default-charset bytes as 32 lowercase hex digits, or null if
     * the runtime has no MD5 provider.
     */
    public static String getMd5Hash(String input) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input throws NullPointerException here; it is not caught.
            byte[] bytesOfMessage = input.getBytes();

            byte[] thedigest = digest.digest(bytesOfMessage);
            // Signum 1 makes BigInteger read the digest as a positive number, so a first byte of
            // 0x80 or higher never yields a minus sign.
            BigInteger bigInt = new BigInteger(1, thedigest);
            md5 = bigInt.toString(16);
            // toString(16) drops leading zeros. A digest starting with byte 0x0a gives 31 digits,
            // and one "0" is prepended to restore the fixed width of 32.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }

    /**
     * Builds the "CCDigest" Authorization header value from the stored username and password, a
     * fresh nonce and the current time. It returns null when either credential is missing, and
     * postRequest turns that into error 300. The call argument plays no part in the result.
     */
    private static String authorizationString(APIMethodInvocation call) {
        String authorization = null;

        // The timestamp uses local time with a numeric zone offset such as +0000. The US locale
        // keeps the digits ASCII whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String timestamp = sdf.format(new Date());

        // The nonce is a decimal number from 0 to 999999999 with no padding, so its length varies
        // from one to nine digits.
        String nonce = String.format("%d", random.nextInt(1000000000));

        SharedPreferences prefs = CalorieCountApplication.getInstance().getSharedPreferences(
                CREDENTIALS, 0);
        // Both values fall back to the same sentinel, so the check below treats an absent key as
        // not logged in.
        String username = prefs.getString(USER, "com.talrito.caloriecount.android.api.emptyvalue");
        String pass = prefs.getString(PASSWORD, "com.talrito.caloriecount.android.api.emptyvalue");
        
        if (!username.equals("com.talrito.caloriecount.android.api.emptyvalue")
                && !pass.equals("com.talrito.caloriecount.android.api.emptyvalue")) {
            // The digest input is the nonce, the timestamp and the password joined without
            // separators. The server must concatenate the same three values in this order to
            // verify it.
            String digest = getMd5Hash(String.format("%s%s%s", nonce, timestamp, pass));
            authorization = "CCDigest Username=\"" + username + "\", ";
            // The Base64 is taken of the 32-character hex text, not of the raw 16 digest bytes.
            // Flag 2 is Base64.NO_WRAP, which keeps the value on one header line.
            authorization += "PasswordDigest=\"" + Base64.encodeToString(digest.getBytes(), 2)
                    + "\", ";
            // The nonce travels Base64-encoded in its decimal text form; for example, nonce 42 is
            // sent as "NDI=".
            authorization += "Nonce=\"" + Base64.encodeToString(nonce.getBytes(), 2) + "\", ";
            authorization += "Created=\"" + timestamp + "\"";
            if (!"com.talrito.caloriecount.android.api.emptyvalue".equals(pass)) {
                // The stored PASSWORD value is appended unchanged as PWToken after the Created
                // field.
                authorization += ", " + "PWToken=\"" + pass + "\"";
            }
        }

        return authorization;
    }


    /**
     * Layout id of the spinner that setProgressBar swaps in while a call runs. It is set through
     * setProgressBarId and shared by every activity.
     */
    static private int progressBarId = 0;

    static private int redBarId = 0;

    /**
     * Both ids apply to every screen that receives responses. A layout that lacks a view with the
     * first id simply gets no spinner or red bar swap.
     */
    public static void setProgressBarId(int id, int redbarId) {
        progressBarId = id;
        redBarId = redbarId;
    }

    // Shows or hides the busy indicator of the given activity.
    private static void setProgressBar(final AbstractCalorieCountActivity activity,
            final Boolean value) {
        // Calls without an activity show no busy indicator.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isInFront is read on the UI thread when the runnable runs, not when it was
                    // posted. A screen that went to the background in between is left untouched.
                    if (activity != null && activity.isInFront) {
                        try {
                            // This also drives the window's own indeterminate progress indicator,
                            // separately from the layout views below.
                            activity.setProgressBarIndeterminateVisibility(value);
                            ProgressBar bar = (ProgressBar) activity.findViewById(progressBarId);
                            
                            // While busy show the spinner instead of the red bar,
                            // otherwise show the red bar.
                            if (bar != null ) {
                                // The red bar is looked up only after the spinner was found, and
                                // the two swap visibility so exactly one of them shows.
                                ImageView redbar = (ImageView) activity
                                        .findViewById(redBarId);
                                if (value) {
                                    bar.setVisibility(View.VISIBLE);
                                    redbar.setVisibility(View.GONE);
                                } else {
                                    bar.setVisibility(View.GONE);
                                    redbar.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure from the lookups, casts or visibility changes is only
                            // logged. It therefore cannot stop response delivery, which runs next
                            // to these calls.
                            Log.w(TAG, "issue setting progress bar");
                        }
                    }
                }
            });
        }
    }

    /**
     * One pass of the authorized worker loop. counted is set only after a call was actually taken,
     * so the finally block decrements the busy count only for a call that incremented it. An
     * interrupt while waiting leaves the count unchanged.
     */
    private static void postAuthorizedRequest() {
        boolean counted = false;
        try {
            // Blocks until a call is queued.
            final APIMethodInvocation call = authorizedFifo.take();
            setWaitingForPostRequest(true);
            // Set right after the increment so that any exception thrown while posting still
            // reaches the matching decrement in finally.
            counted = true;
            postAuthorizedRequest(call);
        } catch (InterruptedException e) {
        } finally {
            if (counted) {
                setWaitingForPostRequest(false);
            }
        }
    }

    /**
     * Shared by the FIFO worker and the immediate pool path. It shows the busy indicator, marks
     * the request as in flight for isMethodCurrentlyRunning, and sends the request synchronously
     * on the current thread. It then delivers the result and hides the indicator in every branch.
     */
    private static void postAuthorizedRequest(final APIMethodInvocation call) {
        setProgressBar(call.getActivity(), true);
        // The key is computed once and reused, so the false written after postRequest lands on the
        // same entry as the true. This holds even if the call's parameters change during
        // postRequest, where createHttpRequest adds api_version.
        String callKey = call.parameterString();
        callMap.put(callKey, true);
        final APIResponse response = postRequest(call, true);
        callMap.put(callKey, false);
        // postRequest returns null when the server sent no body, among other cases. Then only the
        // indicator is reset and the handler is not called.
        if (response == null) {
            setProgressBar(call.getActivity(), false);
        } else {
        	// EmptyResponseHandler results are not delivered; only the indicator is reset.
        	if (call.getResponseHandler() instanceof EmptyResponseHandler) {
        		setProgressBar(call.getActivity(), false);
        	} else if (call.getActivity() != null) {
                // The handler runs on the UI thread so it can touch views. Hiding the indicator
                // comes after it, inside the same runnable.
                call.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        call.getResponseHandler().handleResponse(response);
                        setProgressBar(call.getActivity(), false);
                    }
                });
            } else {
                // With no activity, the handler runs on this background thread, so it must not
                // touch views.
                call.getResponseHandler().handleResponse(response);
                setProgressBar(call.getActivity(), false);
            }
        }
    }

    /**
     * Same as the authorized pass: it counts the worker as busy only after a call was taken and
     * always undoes the count in finally.
     */
    private static void postUnauthorizedRequest() {
        boolean counted = false;
        try {
            final APIMethodInvocation call = unauthorizedFifo.take();
            setWaitingForPostRequest(true);
            counted = true;
            postUnathorizedRequest(call);
        } catch (InterruptedException e) {
        } finally {
            if (counted) {
                setWaitingForPostRequest(false);
            }
        }
    }

    // Keeps the flag set while any worker thread is still busy.
    private static synchronized void setWaitingForPostRequest(boolean busy) {
        // For example, the authorized worker takes a call (count 1), then the unauthorized worker
        // takes one (count 2). When the first finishes the count is 1, so the flag stays true
        // until both are done.
        busyPostThreads += busy ? 1 : -1;
        waitingForPostRequest = busyPostThreads > 0;
    }

    /**
     * Unauthorized counterpart of postAuthorizedRequest, without any busy indicator. A null
     * response, or an EmptyResponseHandler, means nothing is delivered at all.
     */
    private static void postUnathorizedRequest(final APIMethodInvocation call) {
        String callKey = call.parameterString();
        callMap.put(callKey, true);
        final APIResponse response = postRequest(call, false);
        callMap.put(callKey, false);
        // The handler is called on the activity's UI thread when there is one, otherwise on this
        // worker or pool thread.
        if (response != null && !(call.getResponseHandler() instanceof EmptyResponseHandler) ) {
	        Activity activity = call.getActivity();
	        if (activity != null) {
	            activity.runOnUiThread(new Runnable() {
	
	                @Override
	                public void run() {
	                    call.getResponseHandler().handleResponse(response);
	                }
	            });
	        } else {
	            call.getResponseHandler().handleResponse(response);
	        }
    	}
    }

    /**
     * Sends one call synchronously and returns its parsed response, an ErrorResponse, or null. It
     * returns null when the body is empty, or when the server status is ok, the response factory
     * yields null and dbHelper is null. Error codes set here: 300 no credentials, 420 offline,
     * unreachable or I/O failure, 400 encoding, 410 HTTP protocol, 430 malformed JSON, 440 out of
     * memory, 1 anything else. Server error codes are passed on unchanged.
     */
    private static APIResponse postRequest(APIMethodInvocation call, boolean authorize) {
        APIResponse apiResponse = null;

        // Runs a garbage collection request before every call; the runtime is free to treat it as
        // a hint.
        System.gc();

        String authorization = null;
        if (authorize) {
            authorization = authorizationString(call);
            // Checked before network state, so a missing login yields error 300 even while
            // offline, and nothing is stored for replay.
            if (authorization == null) {
                apiResponse = new ErrorResponse(300);
                return apiResponse;
            }
        }

        // May be null; only the "ok" branch below checks for that.
        DatabaseHelper dbHelper = CalorieCountApplication.getDatabaseHelper();

        // Offline, the call may be stored and may get an OfflineResponse on the UI thread. The 420
        // error is returned as well. For a stored write with an activity, the handler therefore
        // receives the OfflineResponse first and then the error.
        if (!CalorieCountApplication.hasNetworkConnection()) {
            handleDisconnectedInvocation(call, dbHelper);
            return createApiError(call, "Unable to reach CalorieCount, please check your internet connection", 420);
        }

        try {
            // createHttpRequest adds api_version to the call, and a missing upload file surfaces
            // here as FileNotFoundException, which the IOException catch maps to 420.
            HttpRequestBase httpPost = createHttpRequest(call);

            if (authorize) {
                httpPost.setHeader("Authorization", authorization);
            }

            // A new client is created for every request, so no connections are shared between
            // calls, and no timeout is configured on it here.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();

                // IF the result is gzip encoded, wrap the InputStream into a
                // GZIPInputStream
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // Pairs with the Accept-Encoding header set in createHttpRequest. Any encoding
                // other than gzip is read as is.
                if (contentEncoding != null) {
                    String encodingValue = contentEncoding.getValue();
                    if (encodingValue.equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }
                }

                // convertStreamToString already closes the stream; the close on the next line
                // repeats it.
                String result = convertStreamToString(instream);
                instream.close();

                Log.v(TAG, "method " + call.getMethod() + " returned: " + result);

                // The body must be a JSON object with a "response" object inside. Otherwise
                // JSONException is thrown and mapped to 430.
                JSONObject json = new JSONObject(result).getJSONObject("response");
                // optString returns "" for a missing status, so a response without one takes the
                // error branch.
                if (json.optString("status").equals("ok")) {
                    // Each server method name selects its response type here, and a null result is
                    // treated as a failure only when dbHelper is present.
                    apiResponse = APIResponse.response(call.getMethod(), json);
                    
                    // The notification fires for every POST the server accepted, before the null
                    // check below.
                    if ( call.getMethodType() == APIMethodType.post ) {
                    	CalorieCountApplication.notify(NOTIFICATION_POST_POSTED);
                    }
                    
                    // When dbHelper is null, a null apiResponse falls into the else branch
                    // instead. There no type test matches, and the method ends by returning null.
                    if (apiResponse == null && dbHelper != null) {
                        // An API call had errors
                        JSONObject alerts = json.optJSONObject("alerts");
                        // In this case the server reported ok but listed errors under
                        // alerts.error; without such an array the generic code 1 is used.
                        if (alerts != null && alerts.optJSONArray("error") != null) {
                            return createApiError(call, alerts.optJSONArray("error"), json);
                        } else {
                            return createApiError(call, "Unknown Error", 1);
                        }
                    } else {
                        updateLocalDataForResponse(call, apiResponse, dbHelper);
                    }
                } else {
                    // An API call had errors
                    JSONArray errors = json.optJSONArray("errors");
                    // If "errors" is absent, length() on the null array throws, and the general
                    // catch below turns that into code 1 with the message "Unknown Error".
                    return createApiError(call, errors, json);                 
                }
            }

        } catch (UnsupportedEncodingException e) {
            // Catch order matters: UnsupportedEncodingException, ClientProtocolException and
            // UnknownHostException are all IOExceptions, so they must come before the IOException
            // handler to get their own codes.
            return createApiError(call, e, 400);
        } catch (ClientProtocolException e) {
            return createApiError(call, e, 410);
        } catch (UnknownHostException e) {
            // A DNS failure gets the same 420 code and message as the offline check above.
            return createApiError(call, "Unable to reach CalorieCount, please check your internet connection", 420);
        } catch (IOException e) {
            return createApiError(call, e, 420);
        } catch (JSONException e) {
            return createApiError(call, e, 430);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own handler to be
            // turned into code 440.
            return createApiError(call, e.getMessage(), 440);
        } catch (Exception e) {
            return createApiError(call, e, 1);
        }

        // Reached only on success or an empty body; every error path returns before analytics are
        // dispatched.
        CalorieCountApplication.dispatchAnalytics();

        return apiResponse;
    }

    /**
     * Builds a GET or POST for the call. GET parameters go in the query string. A POST sends a
     * form-encoded body, or a multipart body when the call carries a file. The base URL depends
     * only on shouldUseHttps, not on whether the call is authorized.
     */
    @SuppressWarnings("deprecation")
    private static HttpRequestBase createHttpRequest(APIMethodInvocation call)
            throws FileNotFoundException, UnsupportedEncodingException {

        // Added to the call itself, so it is part of the parameter string built next and is sent
        // with both GET and POST requests.
        call.put("api_version", "1.9");

        // Taken after api_version was added, so the query or form body includes it.
        String parameters = call.parameterString();
        Log.v(TAG, "API CAll [" + call.getMethod() + "]");

        CalorieCountApplication.logAnalyticsEvent("API", call.getMethodType().toString(), call.getMethod(), 0);

        String apiurl = "";
        // An unauthorized call can still use the authorized base URL if its invocation asks for
        // it.
        if (call.shouldUseHttps()) {
            apiurl = APIConstants.kurlBaseStringAuthorized;
        } else {
            apiurl = APIConstants.kurlBaseString;
        }

        HttpRequestBase httpPost = null;

        // The parameter string is appended after "?" as given, so it must already be in
        // query-string form.
        if (call.getMethodType() == APIMethodType.get) {
            apiurl += "?" + parameters;
            httpPost = new HttpGet(apiurl);
        } else {
            httpPost = new HttpPost(apiurl);
            HttpPost post = (HttpPost) httpPost;

            // Multipart is used only when a file is attached. The form body built from the
            // parameter string is then not sent, and each parameter becomes its own text part
            // instead.
            if (call.hasfile()) {
                MultipartEntity e = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                InputStream is = null;
                // The file is opened through the activity's content resolver first, then the
                // call's context, then the application. The first non-null source wins.
                if (call.getActivity() != null) {
                    is = call.getActivity().getContentResolver().openInputStream(call.getFileUri());
                } else if (call.getContext() != null) {
                    is = call.getContext().getContentResolver().openInputStream(call.getFileUri());
                } else {
                    is = CalorieCountApplication.getInstance().getContentResolver()
                            .openInputStream(call.getFileUri());
                }

                // The image part is always named "photo.jpg" under the field "image_field",
                // whatever the URI points to.
                InputStreamBody isb = new InputStreamBody(is, "photo.jpg");
                e.addPart("image_field", isb);
                // Each parameter, including api_version, becomes a separate text part with the
                // same name it has in the form body.
                for (Map.Entry<String, String> entry : call.getParameters().entrySet()) {
                    Log.v(TAG, entry.getKey());
                    e.addPart(entry.getKey(), new StringBody(entry.getValue()));
                }
                // The signature goes as its own part because the parameter string, which a
                // non-file POST sends, is not used on this path.
                e.addPart("api_sig", new StringBody(call.getSig()));

                post.setEntity(e);
            } else {
                // The form body is the same string a GET would append to the URL.
                post.setEntity(new StringEntity(parameters));
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }

            // Only POST requests send an Accept header.
            httpPost.setHeader("Accept", "*/*");
        }

        // Announce to the server that we can handle gzip encoded responses
        httpPost.setHeader("Accept-Encoding", "gzip");

        return httpPost;

    }

    /**
     * Writes the food, activity, weight or analysis data of a successful response into the local
     * database. Other response types change nothing. The write runs on the call's activity UI
     * thread, so calls without an activity, such as those from NetworkQueueThread when no activity
     * is attached, leave local data untouched.
     */
    public static void updateLocalDataForResponse(final APIMethodInvocation call,
            final APIResponse apiResponse, final DatabaseHelper dbHelper) {

        Activity activity = call.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Each branch passes a different data object to the same updateUserData method
                    // on DatabaseHelper.
                    if (apiResponse instanceof GetFlogDataResponse) {
                        dbHelper.updateUserData(((GetFlogDataResponse) apiResponse)
                                .getFoodLogData());
                    } else if (apiResponse instanceof GetAlogDataResponse) {
                        dbHelper.updateUserData(((GetAlogDataResponse) apiResponse)
                                .getActivityLogData());
                    } else if (apiResponse instanceof GetWlogDataResponse) {
                        dbHelper.updateUserData(((GetWlogDataResponse) apiResponse)
                                .getWeightLogData());
                    } else if (apiResponse instanceof GetUserAnalysisResponse) {
                        dbHelper.updateUserData(((GetUserAnalysisResponse) apiResponse)
                                .getUserAnalysisData());
                    }

                }
            });

        }

    }

    /**
     * Handles a call made while offline. log_weight_update, log_weight_delete, log_activity_add,
     * log_activity_delete and log_food_add are stored for replay. get_wlog_data and get_alog_data
     * only get an OfflineResponse. Any other method, such as log_meal_add or log_food_delete, is
     * neither stored nor answered here, so its handler sees only the 420 error.
     */
    public static void handleDisconnectedInvocation(final APIMethodInvocation call,
            final DatabaseHelper dbHelper) {
        String method = call.getMethod();
        // With an activity, storing happens later on the UI thread, after postRequest has already
        // returned its 420 error. Without one, it happens at once on the calling thread and the
        // handler is not called.
        if ("log_weight_update".equals(method) || "log_weight_delete".equals(method)) {
            if (call.getActivity() != null) {
                call.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dbHelper.addQueuedRequest(call);
                        call.getResponseHandler().handleResponse(new OfflineResponse());
                    }
                });
            } else {
                // with no screen to tell, such as a queued request sent again, it still waits in the queue
                dbHelper.addQueuedRequest(call);
            }
        } else if ("get_wlog_data".equals(method)) {
            // Reads are not stored; without an activity nothing happens at all.
            if (call.getActivity() != null) {
                call.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        call.getResponseHandler().handleResponse(new OfflineResponse());
                    }
                });
            }
        } else if ("log_activity_add".equals(method) || "log_activity_delete".equals(method)) {
            // Same storing rule as the weight branch: storing and OfflineResponse happen on the UI
            // thread when there is an activity, otherwise only storing.
            if (call.getActivity() != null) {
                call.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dbHelper.addQueuedRequest(call);
                        call.getResponseHandler().handleResponse(new OfflineResponse());
                    }
                });
            } else {
                // with no screen to tell, such as a queued request sent again, it still waits in the queue
                dbHelper.addQueuedRequest(call);
            }
        } else if ("get_alog_data".equals(method)) {
            // Same as get_wlog_data: an OfflineResponse when there is an activity, nothing
            // otherwise.
            if (call.getActivity() != null) {
                call.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        call.getResponseHandler().handleResponse(new OfflineResponse());
                    }
                });
            }
        } else if ("log_food_add".equals(method)) {
            // Only log_food_add is stored here; log_food_delete has no branch and is not kept for
            // replay.
            if (call.getActivity() != null) {
                call.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dbHelper.addQueuedRequest(call);
                        call.getResponseHandler().handleResponse(new OfflineResponse());
                    }
                });
            } else {
                // with no screen to tell, such as a queued request sent again, it still waits in the queue
                dbHelper.addQueuedRequest(call);
            }
        }
    }

    /**
     * Marker response telling a handler that the request was not sent because the device is
     * offline. It carries no data beyond its method name.
     */
    public static final class OfflineResponse extends APIResponse {

        @Override
        public String apiMethod() {
            return "offline_response";
        }

    }

    /**
     * Turns the server's error array into one ErrorResponse, records it in analytics and returns
     * it. An empty array yields an ErrorResponse with no codes. An element that is not an object
     * throws JSONException, which postRequest maps to 430.
     */
    private static APIResponse createApiError(APIMethodInvocation call, JSONArray errors, JSONObject json)
    		throws JSONException {
    	ErrorResponse errorResponse = new ErrorResponse();
        // Each element contributes its "code" (0 when missing) and "message" ("" when missing),
        // and the whole server reply is kept on the response.
        for (int i = 0; i < errors.length(); i++) {
        	errorResponse.addError(errors.getJSONObject(i).optInt("code"), errors.getJSONObject(i).optString("message"));
        	errorResponse.json = json;
        }
    	
        // 230: the user is no longer logged in
        if ( errorResponse.containsError(230) 
        		&& call.getActivity() != null
        		&& ! LoginUtil.isLoginClass(call.getActivity().getClass()) ) {
        	// Clears the stored login only when a screen made the call and that screen is not a
        	// login screen. A 230 from a background call without an activity leaves the login in
        	// place.
        	UserController.clearLoginInfo(call.getActivity());
        }
        
        // Logged after any login clearing, for every server error set.
        reactToApiError(call, errorResponse);
        
        return errorResponse;
    }
    
    /**
     * Uses the exception's message, so an exception without one is reported as "Unknown Error".
     */
    private static APIResponse createApiError(APIMethodInvocation call, Exception e, int exceptionType) {
    	return createApiError(call, e.getMessage(), exceptionType);
    }
    
    /**
     * Local failure with a single code and message. Like server errors, it is logged to analytics
     * before being returned.
     */
    private static APIResponse createApiError(APIMethodInvocation call, String e, int exceptionType) {

    	ErrorResponse err = createErrorResponse(exceptionType, e);
    	reactToApiError(call, err);
    	
    	return err;
    }
    
    /**
     * Blank or missing messages are replaced. For example, null becomes "" and then "Unknown
     * Error", and "   " trims to empty and also becomes "Unknown Error".
     */
    private static ErrorResponse createErrorResponse(int code, String message) {
        ErrorResponse errorResponse = new ErrorResponse();

    	if (message == null) {
    		message = "";
    	}
    	
    	errorResponse.addError(code, (message.trim().length() == 0) ? "Unknown Error" : message);
    	
    	return errorResponse;
    	
    }
    
    /**
     * Its only effect is an analytics event keyed by the server method name.
     */
    public static void reactToApiError(APIMethodInvocation call, ErrorResponse err) {
	    CalorieCountApplication.logAnalyticsEvent(call.getMethod(), err);
    }
    
    // This function queues a call ensuring the call isn't a duplicate for the
    // method called (two of the same calls can't overlap).
    public static void queueAuthorizedCallWithoutDuplication(APIMethodInvocation call) {
        // Matches on method name only, ignoring parameters. A queued get_user for one user blocks
        // a new get_user for another. Calls sent through the immediate pool path were never in the
        // FIFO, so they do not block here. The scan and the later put are not atomic.
        Iterator<APIMethodInvocation> iter = authorizedFifo.iterator();
        while (iter.hasNext()) {
            APIMethodInvocation queuedCall = iter.next();
            if (queuedCall.getMethod().equals(call.getMethod())) {
                return;
            }
        }

        // A call that passes the FIFO check can still be dropped there if an identical request is
        // in flight.
        queueAuthorizedCall(call);
    }

    /**
     * Queue an API Call that requires Authentication
     * 
     * @param call
     */
    public static void queueAuthorizedCall(final APIMethodInvocation call) {
        Boolean isCurrentlyRunning = isMethodCurrentlyRunning(call);

        if (!isCurrentlyRunning) {

            // The busy flag counts both FIFO workers. A busy unauthorized worker therefore also
            // sends authorized GETs to the queue, while pool calls never set the flag.
            Boolean shouldExecuteImmediately = !waitingForPostRequest
                    && call.getMethodType() == APIMethodType.get;

            // Pool calls do not wait for each other, so several immediate GETs can run at the same
            // time.
            if (shouldExecuteImmediately) {
                asyncThreadPool.execute(new Runnable() {
                    public void run() {
                        postAuthorizedRequest(call);
                    }
                });
            } else {
                try {
                    // The queue is unbounded, so put does not wait for space. If the thread is
                    // interrupted, the interrupt is swallowed and the call is not queued.
                    authorizedFifo.put(call);
                } catch (InterruptedException e) {
                }
            }

        }
    }

    /**
     * Queue an API Call that does not require Auth
     * 
     * @param call
     */
    public static void queueUnauthorizedCall(final APIMethodInvocation call) {
        Boolean isCurrentlyRunning = isMethodCurrentlyRunning(call);

        if (!isCurrentlyRunning) {

            // Reads the same shared busy flag as the authorized path.
            Boolean shouldExecuteImmediately = !waitingForPostRequest
                    && call.getMethodType() == APIMethodType.get;

            if (shouldExecuteImmediately) {
                asyncThreadPool.execute(new Runnable() {
                    public void run() {
                        postUnathorizedRequest(call);
                    }
                });
            } else {
                try {
                    // Swallows an interrupt the same way; the call is then not queued.
                    unauthorizedFifo.put(call);
                } catch (InterruptedException e) {
                }
            }

        }
    }

    // Only perform calls that aren't currently running.
    private static Boolean isMethodCurrentlyRunning(APIMethodInvocation call) {
        // Two calls match when their parameter strings are equal. For example, two activity_search
        // calls with the same search_string match, but a different limit makes them distinct.
        String callKey = call.parameterString();
        // A key that was never sent, or whose request already finished (false), is not running.
        Boolean isCurrentlyRunning = callMap.containsKey(callKey) && callMap.get(callKey);
        return isCurrentlyRunning;
    }

    // CALORIE COUNT REST CALLS
    public static void activity_get(int activity_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("activity_get", APIMethodType.get,
                responseHandler);
        call.put("activity_id", String.valueOf(activity_id));
        queueUnauthorizedCall(call);
    }

    public static void activity_search(String search_string, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("activity_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        queueUnauthorizedCall(call);
    }
    
    /**
     * Always reports "android" as the platform.
     */
    public static void get_app_version(APIResponseHandler responseHandler) {
    	APIMethodInvocation call = new APIMethodInvocation("get_app_version", APIMethodType.get,
    			responseHandler);
    	call.put("platform", "android");
    	queueUnauthorizedCall(call);
    }
    
    /**
     * The overloads of activity_search differ only in which optional parameters they add; each is
     * a separate request key, so they never block each other.
     */
    public static void activity_search(String search_string, boolean check_misspells,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("activity_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    public static void activity_search(String search_string, int limit,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("activity_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        queueUnauthorizedCall(call);
    }

    public static void activity_search(String search_string, int limit, boolean check_misspells,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("activity_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    /**
     * Every nutrient and option goes through setParameter, so values that are null, empty, or one
     * or two spaces are left out instead of being sent blank. The user id is always sent.
     */
    public static void add_user_custom(
            String barcode,
            String description,
            String calories,
            String grams,
            String log_immediately,
            String date,
            String vit_e,
            String cholesterol,
            String magnesium,
            String vit_c,
            String panto_acid,
            String fiber,
            String vit_a,
            String iron,
            String calcium,
            String fat,
            String sodium,
            String niacin,
            String thiamin,
            String fat_trans,
            String fat_saturated,
            String sugars,
            String riboflavin,
            String vit_b6,			// Pyridoxine
            String vit_b12,			// Cobalamin
            String vit_d,			// Calciferol
            String carbs,
            String potassium,
            String mealtime,
            String phosphorus,
            String zinc,
            String alcohol,
            String protein,
            String selenium,
            String manganese,
            APIResponseHandler handler) {

        // A POST always goes through authorizedFifo, so this request waits behind any call that is
        // already running.
        APIMethodInvocation call = new APIMethodInvocation("add_user_custom", APIMethodType.post,
                handler);

        // Unlike the optional fields, the user id is put directly, without filtering blanks.
        call.put("userid", UserController.GetUserId());
        
        // The server field is "bar_code" while the argument is barcode.
        setParameter(call, "bar_code", barcode);
        setParameter(call, "description", description);
        setParameter(call, "calories", calories);
        setParameter(call, "grams", grams);
        
        setParameter(call, "log_immediately", log_immediately);
        setParameter(call, "date", date);
        
        setParameter(call, "vit_e", vit_e);
        setParameter(call, "cholesterol", cholesterol);
        setParameter(call, "magnesium", magnesium);
        
        setParameter(call, "vit_c", vit_c);
        setParameter(call, "panto_acid", panto_acid);
        setParameter(call, "fiber", fiber);
        
        setParameter(call, "vit_a", vit_a);
        setParameter(call, "iron", iron);
        setParameter(call, "calcium", calcium);
        
        setParameter(call, "fat", fat);
        setParameter(call, "sodium", sodium);
        setParameter(call, "niacin", niacin);
        
        setParameter(call, "thiamin", thiamin);
        setParameter(call, "fat_trans", fat_trans);
        setParameter(call, "fat_saturated", fat_saturated);
        
        setParameter(call, "sugars", sugars);
        setParameter(call, "riboflavin", riboflavin);
        setParameter(call, "vit_b6", vit_b6);
        
        setParameter(call, "vit_b12", vit_b12);
        setParameter(call, "vit_d", vit_d);
        setParameter(call, "carbs", carbs);
        
        setParameter(call, "potassium", potassium);
        setParameter(call, "mealtime", mealtime);
        setParameter(call, "phosphorus", phosphorus);
        
        setParameter(call, "zinc", zinc);
        setParameter(call, "alcohol", alcohol);
        setParameter(call, "protein", protein);
        
        setParameter(call, "selenium", selenium);
        setParameter(call, "manganese", manganese);

        queueAuthorizedCall(call);
    }

    /**
     * Sends the server method "camp_achievements", without a user id.
     */
    public static void calcamp_achievements(APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_achievements", APIMethodType.get,
                handler);
        queueUnauthorizedCall(call);
    }

    /**
     * With a cached user id the feed is requested signed and for that user. Without one it is
     * requested unsigned, so it also works before login.
     */
    public static void calcamp_feed(String filter, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_dashboard", APIMethodType.get,
                handler);
        call.put("filter", filter);

        // The cached id decides both whether userid is sent and which queue, and so which signing,
        // is used.
        String userid = APIMethodInvocation.getCachedUserid();
        if (userid != null) {
            call.put("userid", userid);
            queueAuthorizedCall(call);
        } else {
            queueUnauthorizedCall(call);
        }
    }

    /**
     * Paged variant of calcamp_feed.
     */
    public static void calcamp_feed(String filter, int page, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_dashboard", APIMethodType.get,
                handler);
        call.put("filter", filter);

        final int pageSize = 20;
        // Pages are 20 items. start is the item offset, so page 0 gives start 0 and page 3 gives
        // start 60.
        call.put("start", ConversionUtil.toString(pageSize * page));

        String userid = APIMethodInvocation.getCachedUserid();
        if (userid != null) {
            call.put("userid", userid);
            queueAuthorizedCall(call);
        } else {
            queueUnauthorizedCall(call);
        }
    }

    /**
     * Posts a comment on a feed entry as the cached user.
     */
    public static void calcamp_feed_comment(String feedId, String comment,
            APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_comment_new", APIMethodType.post,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("feedid", feedId);
        call.put("comment", comment);
        queueAuthorizedCall(call);
    }

    public static void calcamp_feed_like(String id, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_feed_like", APIMethodType.post,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("feedid", id);
        queueAuthorizedCall(call);
    }

    /**
     * Lists the friends of forUserid, paged with the same 20-item offset rule as the feed.
     */
    public static void calcamp_friends(String forUserid, int page, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_friends", APIMethodType.get,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("friends_of", forUserid);

        final int pageSize = 20;
        call.put("start", ConversionUtil.toString(pageSize * page));

        queueAuthorizedCall(call);
    }

    public static void calcamp_profile(APIResponseHandler handler) {
        calcamp_profile(null, handler);
    }

    /**
     * With a null id only the cached user's profile is requested; otherwise the id is sent as
     * weekid.
     */
    public static void calcamp_profile(String id, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_user", APIMethodType.get, handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());

        if (id != null) {
            call.put("weekid", id);
        }

        queueAuthorizedCall(call);
    }

    /**
     * Two overloads of calcamp_report fetch a report, one by day and one by feed id. Both use the
     * same server method.
     */
    public static void calcamp_report(Date date, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_feed_get", APIMethodType.get,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("day", ConversionUtil.toString(date));
        queueAuthorizedCall(call);
    }

    public static void calcamp_report(String id, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_feed_get", APIMethodType.get,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("feedid", id);
        queueAuthorizedCall(call);
    }

    /**
     * Sends camp_report_new only when publish is true. Otherwise it marks the day as not complete
     * instead, and the comment, privacy and sharing values are ignored.
     */
    public static void calcamp_report_new(String comment, Date date, String privacy,
            Boolean publish, Boolean share_facebook, String share_facebook_access_token,
            Boolean share_twitter, String share_twitter_access_token,
            String share_twitter_access_secret, APIResponseHandler handler) {

        // The Boolean arguments are unboxed, so a null publish, share_facebook or share_twitter
        // throws NullPointerException.
        if (!publish) {
            mark_day_complete(date, false, handler);
        } else {
            APIMethodInvocation call = new APIMethodInvocation("camp_report_new",
                    APIMethodType.post, handler);

            call.put("userid", APIMethodInvocation.getCachedUserid());

            call.put("date", ConversionUtil.toString(date));

            // A null or empty comment is sent as a single space, so the comment field is never
            // empty.
            call.put("comment", ((comment == null || "".equals(comment)) ? " " : comment));
            call.put("privacy", privacy);

            // optional fields for sharing
            if (share_facebook) {
                // Sharing fields are sent only for the services the user chose; the token
                // parameters are left out otherwise.
                call.put("share_facebook", String.valueOf(share_facebook));
                call.put("share_facebook_access_token", share_facebook_access_token);
            }

            if (share_twitter) {
                call.put("share_twitter", String.valueOf(share_twitter));
                call.put("share_twitter_access_token", share_twitter_access_token);
                call.put("share_twitter_access_secret", share_twitter_access_secret);
            }

            queueAuthorizedCall(call);
        }
    }

    /**
     * Supporting a user posts "add_friend" with the cached user id and the friend's id.
     */
    public static void calcamp_support_user(String friendId, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("add_friend", APIMethodType.post,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("friendid", friendId);
        queueAuthorizedCall(call);
    }

    /**
     * Paged like calcamp_friends, with start equal to 20 times page.
     */
    public static void camp_supporters(String forUserid, int page, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("camp_supporters", APIMethodType.get,
                handler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("supporters_of", forUserid);

        final int pageSize = 20;
        call.put("start", ConversionUtil.toString(pageSize * page));

        queueAuthorizedCall(call);
    }

    /**
     * Uses the server method get_user_tags with the user id, object type and object id.
     */
    public static void check_isfavorite(String object_type, String objectId,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("get_user_tags", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("object_type", object_type);
        call.put("object_id", objectId);
        queueAuthorizedCall(call);
    }

    /**
     * Unsigned, so it can run before a login exists.
     */
    public static void check_username(String username, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("check_username", APIMethodType.get,
                responseHandler);
        call.put("username", username);
        queueUnauthorizedCall(call);
    }

    public static void delete_meal_note(String id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("delete_meal_note", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("id", id);
        queueAuthorizedCall(call);
    }

    /**
     * Sends a single caller-chosen key and value as the only parameter besides api_version.
     */
    public static void echo(String key, String value, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("echo", APIMethodType.get,
                responseHandler);
        call.put(key, value);
        queueUnauthorizedCall(call);
    }

    /**
     * The three facebook_login overloads differ in registration. Only the token means log in;
     * adding a username sets register to "true", and the third also sends a birthdate.
     */
    public static void facebook_login(String access_token, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("facebook_login", APIMethodType.get,
                responseHandler);
        call.put("access_token", access_token);
        queueUnauthorizedCall(call);
    }

    /**
     * Registers with the given username as well as logging in.
     */
    public static void facebook_login(String access_token, String username,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("facebook_login", APIMethodType.get,
                responseHandler);
        call.put("access_token", access_token);
        call.put("register", "true");
        call.put("username", username);
        queueUnauthorizedCall(call);
    }

    public static void facebook_login(String access_token, String username, String birthdate,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("facebook_login", APIMethodType.get,
                responseHandler);
        call.put("access_token", access_token);
        call.put("birthdate", birthdate);
        call.put("register", "true");
        call.put("username", username);
        queueUnauthorizedCall(call);
    }

    /**
     * The gplus_login overloads follow the same pattern; the registering form also sends email and
     * birthdate.
     */
    public static void gplus_login(String access_token, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("gplus_login", APIMethodType.get,
                responseHandler);
        call.put("access_token", access_token);
        queueUnauthorizedCall(call);
    }

    public static void gplus_login(String access_token, String email, String username,
            String birthdate, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("gplus_login", APIMethodType.get,
                responseHandler);
        call.put("access_token", access_token);
        call.put("birthdate", birthdate);
        call.put("email", email);
        call.put("register", "true");
        call.put("username", username);
        queueUnauthorizedCall(call);
    }

    /**
     * show_detail is always 1, so full detail is always requested.
     */
    public static void food_get(String food_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_get", APIMethodType.get,
                responseHandler);
        call.put("food_id", food_id);
        call.put("show_detail", 1);
        queueUnauthorizedCall(call);
    }

    /**
     * The ids are joined with commas, so {"12", "34"} is sent as "12,34".
     */
    public static void food_info(String[] ids, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_info", APIMethodType.post,
                responseHandler);
        call.put("food_ids", ConversionUtil.join(ids, ","));
        queueUnauthorizedCall(call);
    }

    /**
     * The four food_search overloads all send search_string, limit, generic_only, s_order and
     * check_misspells. Three of them also add a manufacturer id, a food group, or both. Booleans
     * are sent as "true" or "false".
     */
    public static void food_search(String search_string, int limit, boolean generic_only,
            String s_order, boolean check_misspells, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        call.put("generic_only", String.valueOf(generic_only));
        call.put("s_order", s_order);
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    public static void food_search(String search_string, int limit, boolean generic_only,
            String s_order, int food_group, boolean check_misspells,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        call.put("generic_only", String.valueOf(generic_only));
        call.put("s_order", s_order);
        call.put("food_group", String.valueOf(food_group));
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    public static void food_search(String search_string, int limit, boolean generic_only,
            String s_order, boolean check_misspells, int manu_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        call.put("generic_only", String.valueOf(generic_only));
        call.put("s_order", s_order);
        call.put("manu_id", String.valueOf(manu_id));
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    public static void food_search(String search_string, int limit, boolean generic_only,
            String s_order, int manu_id, int food_group, boolean check_misspells,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_search", APIMethodType.get,
                responseHandler);
        call.put("search_string", search_string);
        call.put("limit", String.valueOf(limit));
        call.put("generic_only", String.valueOf(generic_only));
        call.put("s_order", s_order);
        call.put("manu_id", String.valueOf(manu_id));
        call.put("food_group", String.valueOf(food_group));
        call.put("check_misspells", String.valueOf(check_misspells));
        queueUnauthorizedCall(call);
    }

    /**
     * An authorized GET with the scanned code sent as upc.
     */
    public static void food_search_upc(String scanned_upc, int limit,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("food_search_upc", APIMethodType.get,
                responseHandler);
        call.put("upc", scanned_upc);
        queueAuthorizedCall(call);
    }

    /**
     * Fetches the current user's custom foods, signed.
     */
    public static void get_user_custom_food(APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("get_user_custom", APIMethodType.get,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        queueAuthorizedCall(call);
    }

    public static void log_custom_delete(String flog_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_custom_delete",
                APIMethodType.post, responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("flog_id", flog_id);
        queueAuthorizedCall(call);
    }

    /**
     * The same text goes under spoken_recipe or recipe depending on where it came from, and
     * servings is sent with both.
     */
    public static void parse_recipe(int servings, String recipe, boolean isVoiceLogger,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("parse_recipe", APIMethodType.get,
                responseHandler);
        call.put("servings", servings);
        // Exactly one of the two recipe fields is sent per call.
        if (isVoiceLogger) {
            call.put("spoken_recipe", recipe); // Voice
        } else {
            call.put("recipe", recipe); // Typed list
        }
        queueUnauthorizedCall(call);
    }

    public static void get_user_meals(String userId, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("get_user_meals", APIMethodType.get,
                responseHandler);
        call.put("userid", userId);
        queueAuthorizedCall(call);
    }

    public static void meal_get(String mealId, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("meal_get", APIMethodType.get,
                responseHandler);
        call.put("meal_id", mealId);
        call.put("userid", UserController.GetUserId());
        queueAuthorizedCall(call);
    }

    /**
     * Offline, this call is stored and replayed later by NetworkQueueThread.
     */
    public static void log_food_add(Date date, int mealtime, String food_id, int grams,
            APIResponseHandler responseHandler) {

        // The date is formatted in the device's time zone as yyyy-MM-dd with ASCII digits, so the
        // server sees the local calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        APIMethodInvocation call = new APIMethodInvocation("log_food_add", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("date", sdf.format(date));
        call.put("mealtime", String.valueOf(mealtime));
        call.put("food_id", food_id);
        call.put("grams", String.valueOf(grams));

        queueAuthorizedCall(call);
    }

    /**
     * Logs a saved meal for a day and mealtime.
     */
    public static void log_meal_add(Date date, int mealTime, String mealId, int mealGrams,
            APIResponseHandler responseHandler) {

        APIMethodInvocation call = new APIMethodInvocation("log_meal_add", APIMethodType.post,
                responseHandler);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        call.put("userid", UserController.GetUserId());
        call.put("date", sdf.format(date));
        call.put("mealtime", Integer.toString(mealTime));
        call.put("grams", Integer.toString(mealGrams));
        call.put("meal_id", mealId);

        queueAuthorizedCall(call);
        
        // The count goes up once the call has been queued, before the server has answered. Failed
        // or dropped calls are counted too.
        RatingsNag nag = new RatingsNag();
        nag.incrementLoggedCount();
    }

    public static void log_meal_delete(String userId, String mealId,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_meal_delete", APIMethodType.post,
                responseHandler);
        call.put("userid", userId);
        call.put("meal_id", mealId);
        queueAuthorizedCall(call);
    }

    /**
     * A null or empty userid queues nothing, so the handler is never called.
     */
    public static void get_user(String userid, APIResponseHandler responseHandler) {
        // The same guard is used by the two overloads below.
        if (StringUtil.isEmptyOrNull(userid) == false) {
            APIMethodInvocation call = new APIMethodInvocation("get_user", APIMethodType.get,
                    responseHandler);
            call.put("userid", userid);
            queueAuthorizedCall(call);
        }
    }

    /**
     * promoted=1 is added only when promotedfood is true.
     */
    public static void get_user(String userid, boolean promotedfood,
            APIResponseHandler responseHandler) {
        if (StringUtil.isEmptyOrNull(userid) == false) {
            APIMethodInvocation call = new APIMethodInvocation("get_user", APIMethodType.get,
                    responseHandler);
            call.put("userid", userid);

            // When false, no promoted parameter is sent at all, and the request key matches the
            // plain get_user call.
            if (promotedfood) {
                call.put("promoted", 1);
            }
            queueAuthorizedCall(call);
        }
    }

    /**
     * Sends get_user for a non-empty userid, exactly like get_user(String, APIResponseHandler).
     */
    public static void get_user_ad(String userid, boolean promotedfood,
            APIResponseHandler responseHandler) {
        if (StringUtil.isEmptyOrNull(userid) == false) {
            APIMethodInvocation call = new APIMethodInvocation("get_user", APIMethodType.get,
                    responseHandler);
            call.put("userid", userid);

            queueAuthorizedCall(call);
        }
    }

    /**
     * amr is always "true" for this request.
     */
    public static void get_bmr(String userid, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("get_bmr", APIMethodType.get,
                responseHandler);
        call.put("amr", "true");
        call.put("userid", userid);
        queueAuthorizedCall(call);
    }

    /**
     * Asynchronous form of get_userid: it sends the stored username as membername through the
     * unauthorized queue and leaves the result to the handler.
     */
    public static void get_useridAsync(APIResponseHandler responseHandler) {

        APIMethodInvocation call = new APIMethodInvocation("get_userid", APIMethodType.get,
                responseHandler);

        String username = CalorieCountApplication.getInstance()
                .getSharedPreferences(CREDENTIALS, 0)
                .getString(USER, "com.talrito.caloriecount.android.api.emptyvalue");
        call.put("membername", username);

        queueUnauthorizedCall(call);
    }

    // Runs the get_userid request synchronously on the calling thread and
    // returns the user id, or null.
    public static String get_userid(APIResponseHandler responseHandler) {
        // This path bypasses both queues, callMap and the busy count. The handler is not called by
        // this method, and the thread blocks for the whole round trip, so it must not run on the
        // main thread.
        String s = null;
        APIMethodInvocation call = new APIMethodInvocation("get_userid", APIMethodType.get,
                responseHandler);
        String username = CalorieCountApplication.getInstance()
                .getSharedPreferences(CREDENTIALS, 0)
                .getString(USER, "com.talrito.caloriecount.android.api.emptyvalue");

        // With no stored username nothing is sent and null is returned.
        if (!username.equals("com.talrito.caloriecount.android.api.emptyvalue")) {
            call.put("membername", username);

            // Errors still go through postRequest's usual mapping and analytics; offline, the call
            // is not stored because get_userid has no branch in handleDisconnectedInvocation.
            APIResponse response = postRequest(call, false);
            // The id is read only when JSONUtility reports a userid in the response JSON; a
            // JSONException while reading leaves the result null.
            if (response != null && !JSONUtility.CheckIfJSONisEmpty(response.json, "userid")) {
                try {
                    s = response.json.getString("userid");
                } catch (JSONException e) {
                }
            }

        }

        return s;
    }

    /**
     * The same date is used as start and end, so this asks for one day's water data.
     */
    public static void get_water(Date date, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("get_water_data", APIMethodType.get,
                responseHandler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        // Formatted once so both ends of the range are the same string.
        String dateString = ConversionUtil.toString(date);
        call.put("date_start", dateString);
        call.put("date_end", dateString);

        queueAuthorizedCall(call);
    }

    /**
     * Sends the purchase's signed data and signature for checking on the server, signed with the
     * user's login.
     */
    public static void iap_verify(String receipt, String sig, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("iap_verify", APIMethodType.get, handler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("signed_data", receipt);
        call.put("signature", sig);

        queueAuthorizedCall(call);
    }

    /**
     * Logs a known activity by id and minutes; offline, it is stored for replay.
     */
    public static void log_activity_add(Date date, int min, int activity_id,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_activity_add", APIMethodType.post,
                responseHandler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        // Like log_food_add, the date is the local calendar day in yyyy-MM-dd.
        call.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        call.put("min", String.valueOf(min));
        call.put("activity_id", String.valueOf(activity_id));

        queueAuthorizedCall(call);
        
        // Only this overload of log_activity_add bumps the rating counter; the custom-calories
        // overload below does not.
        RatingsNag nag = new RatingsNag();
        nag.incrementLoggedCount();
    }

    /**
     * Logs a custom activity with explicit calories and description instead of an activity id.
     * Offline, it is stored like the other log_activity_add.
     */
    public static void log_activity_add(Date date, int min, int calories, String description,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_activity_add", APIMethodType.post,
                responseHandler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        call.put("min", String.valueOf(min));
        call.put("calories", String.valueOf(calories));
        call.put("description", description);

        queueAuthorizedCall(call);
    }

    /**
     * Offline, deletions are stored and replayed like additions.
     */
    public static void log_activity_delete(int alog_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_activity_delete",
                APIMethodType.post, responseHandler);
        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("alog_id", String.valueOf(alog_id));
        queueAuthorizedCall(call);
    }

    /**
     * Sends create_empty as "true" or "false".
     */
    public static void log_activity_tag(Date date, String tag, boolean create_empty,
            APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_activity_tag", APIMethodType.post,
                responseHandler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        call.put("tag", tag);
        call.put("create_empty", String.valueOf(create_empty));

        queueAuthorizedCall(call);
    }

    /**
     * Has no offline branch, so with no network the handler gets only the 420 error.
     */
    public static void log_food_delete(int flog_id, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_food_delete", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("flog_id", String.valueOf(flog_id));
        queueAuthorizedCall(call);
    }

    /**
     * The cup count is converted by ConversionUtil.toMillileter and sent as ml.
     */
    public static void log_water(Date date, int cups, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("log_water_add", APIMethodType.post,
                responseHandler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("date", ConversionUtil.toString(date));
        call.put("ml", ConversionUtil.toMillileter(cups));

        queueAuthorizedCall(call);
    }

    /**
     * Also reached from calcamp_report_new when publish is false, with completed false.
     */
    public static void mark_day_complete(Date date, Boolean completed, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("log_day_complete", APIMethodType.post,
                handler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("date", ConversionUtil.toString(date));
        // report is always "1"; only complete changes with the argument.
        call.put("report", "1");
        if (completed) {
            call.put("complete", "1");
        } else {
            call.put("complete", "0");
        }

        queueAuthorizedCall(call);
    }

    /**
     * The server method is premium_details, sent without signing.
     */
    public static void premium_plans(APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("premium_details", APIMethodType.get,
                handler);
        queueUnauthorizedCall(call);
    }

    /**
     * Sends card and billing fields as bracketed keys such as card[expiration][month]. How they
     * nest is up to the server.
     */
    public static void premium_signup(String produceName, String creditCard,
            String securityCode, String expireMonth, String expireYear, String firstName,
            String lastName, String zip, String country, APIResponseHandler responseHandler) {

        APIMethodInvocation call = new APIMethodInvocation("premium_signup", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("product[name]", produceName);
        // The plan length is always one month.
        call.put("product[months]", 1);
        call.put("card[number]", creditCard);
        call.put("card[code]", securityCode);
        call.put("card[expiration][month]", expireMonth);
        call.put("card[expiration][year]", expireYear);
        call.put("card[billing_address][first_name]", firstName);
        call.put("card[billing_address][last_name]", lastName);
        call.put("card[billing_address][zip]", zip);
        call.put("card[billing_address][country]", country);

        queueAuthorizedCall(call);
    }

    /**
     * Unsigned, because no stored login exists before registering.
     */
    public static void register_user(String membername, String email, String userpassword,
            String birthdate, boolean newsletter, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("register_user", APIMethodType.post,
                responseHandler);
        call.put("membername", membername);
        call.put("email", email);
        call.put("userpassword", userpassword);
        call.put("birthdate", birthdate);
        // The boolean is sent as 1 or 0, not as "true" or "false" as in the search calls.
        call.put("newsletter", newsletter ? 1 : 0);
        queueUnauthorizedCall(call);
    }

    /**
     * Removes a favourite through the server method tag_object_delete.
     */
    public static void remove_favorite(String objectId, String object_type,
            APIResponseHandler handler) {

        APIMethodInvocation call = new APIMethodInvocation("tag_object_delete", APIMethodType.post,
                handler);
        call.put("userid", UserController.GetUserId());
        call.put("object_id", objectId);
        call.put("object_type", object_type);
        queueAuthorizedCall(call);
    }

    /**
     * Uploads a meal photo as multipart form data, with optional sharing fields.
     */
    public static void save_meal_image(String day, int mealtime, Uri uri, String caption,
            Boolean share_facebook, String share_facebook_access_token, Boolean share_twitter,
            String share_twitter_access_token, String share_twitter_access_secret,
            APIResponseHandler responseHandler) {

        APIMethodInvocation call = new APIMethodInvocation("save_meal_image", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("day", day);
        call.put("mealtime", mealtime);
        call.put("caption", caption);

        // As in calcamp_report_new, sharing fields are added only for the chosen services.
        if (share_facebook) {
            call.put("share_facebook", String.valueOf(share_facebook));
            call.put("share_facebook_access_token", share_facebook_access_token);
        }
        if (share_twitter) {
            call.put("share_twitter", String.valueOf(share_twitter));
            call.put("share_twitter_access_token", share_twitter_access_token);
            call.put("share_twitter_access_secret", share_twitter_access_secret);
        }

        // Attaching the URI makes createHttpRequest build a multipart body, and the file is opened
        // only when the request is sent.
        call.setFileUri(uri);
        queueAuthorizedCall(call);
    }

    /**
     * title is always sent; description and calories are left out when blank.
     */
    public static void save_meal_note(String day, int mealtime, String title, String description,
            String calories, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("save_meal_note", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("day", day);
        call.put("mealtime", mealtime);
        call.put("title", title);
        // setParameter drops null, empty and one- or two-space values.
        setParameter(call, "description", description);
        setParameter(call, "calories", calories);
        queueAuthorizedCall(call);
    }

    /**
     * Sends both flags as "true" or "false".
     */
    public static void share_val(boolean facebook, boolean twitter, APIResponseHandler responseHandler) {
        APIMethodInvocation call = new APIMethodInvocation("share_val", APIMethodType.post, responseHandler);
        call.put("userid", UserController.GetUserId());
        call.put("facebook", String.valueOf(facebook));
        call.put("twitter", String.valueOf(twitter));
        queueAuthorizedCall(call);
    }

    /**
     * Uploads a profile picture as multipart, with fixed profilepic and security values.
     */
    public static void update_picture(Uri uri, APIResponseHandler handler) {
        APIMethodInvocation call = new APIMethodInvocation("update_picture", APIMethodType.post,
                handler);

        call.put("userid", APIMethodInvocation.getCachedUserid());
        call.put("profilepic", "1");
        call.put("security", "0");

        // The file is read only when the queued call is finally sent.
        call.setFileUri(uri);
        queueAuthorizedCall(call);
    }

    /**
     * Updates the user's body profile, sending only the fields that were set.
     */
    public static void update_user(String gender, String units, int height,
            double start_weight, int body_type, int activity_level, String new_user,
            APIResponseHandler responseHandler) {

        APIMethodInvocation call = new APIMethodInvocation("update_user", APIMethodType.post,
                responseHandler);
        call.put("userid", UserController.GetUserId());

        // optional, we should only send this if it's set
        setParameter(call, "gender", gender);
        setParameter(call, "units", units);

        // The numeric fields are always sent, including 0, unlike the optional strings above.
        call.put("height", height);
        call.put("start_weight", Double.valueOf(start_weight));
        call.put("body_type", body_type);
        call.put("activity_level", activity_level);
        call.put("new_user", new_user);

        queueAuthorizedCall(call);
    }

    /**
     * Starts a new replay thread unless one is still running. Each thread drains the stored queue
     * once and then ends, so this must be called again to resume replay later.
     */
    public static void startOfflineQueueing() {
        // Not synchronized: the check and the start are separate steps.
        if (!networkQueueThread.isAlive()) {
            networkQueueThread = new NetworkQueueThread();
            networkQueueThread.start();
        }
    }

    /**
     * Replays requests stored by handleDisconnectedInvocation. While online with stored requests,
     * it sends them one by one, signed, or waits until credentials exist. The thread ends once
     * either condition is false.
     */
    protected static final class NetworkQueueThread extends Thread {

        /**
         * Delay in milliseconds between checks for stored credentials.
         */
        private static final int TIMEOUT = 2000;

        /**
         * Nothing happens unless the device is online and at least one request is stored.
         */
        @Override
        public void run() {
            DatabaseHelper dbHelper = CalorieCountApplication.getDatabaseHelper();
            SharedPreferences prefs = CalorieCountApplication.getInstance().getSharedPreferences(
                    CREDENTIALS, 0);

            // The outer check matches the loop condition, so a thread started offline or with an
            // empty queue ends at once.
            if (CalorieCountApplication.hasNetworkConnection() && dbHelper.hasQueuedRequests()) {
                while (CalorieCountApplication.hasNetworkConnection()
                        && dbHelper.hasQueuedRequests()) {
                    String username = prefs.getString(USER,
                            "com.talrito.caloriecount.android.api.emptyvalue");
                    String pass = prefs.getString(PASSWORD,
                            "com.talrito.caloriecount.android.api.emptyvalue");

                    // Same "not stored" sentinel test as in authorizationString.
                    if (!username.equals("com.talrito.caloriecount.android.api.emptyvalue")
                            && !pass.equals("com.talrito.caloriecount.android.api.emptyvalue")) {

                        // The three caches are cleared before replaying, so data cached before the
                        // stored writes reach the server is not reused.
                        GetWlogDataRequest.clearCache();
                        GetAlogDataRequest.clearCache();
                        GetFlogDataRequest.clearCache();

                        // stops when the network goes, as the request it was sending went back into the queue
                        for (APIMethodInvocation call = dbHelper.getNextQueuedRequest(); call != null; call = CalorieCountApplication
                                .hasNetworkConnection() ? dbHelper.getNextQueuedRequest() : null) {
                            // Each result is discarded: no handler is called from here. Server
                            // errors reach only analytics through createApiError.
                            postRequest(call, true);
                        }
                        // Goes back to the while condition, which ends the thread once the network
                        // is gone or the queue is empty.
                        continue;
                    }

                    // Not logged in yet, wait before checking again
                    try {
                        // Waits 2000 ms and checks again, as long as the network stays up and
                        // requests remain stored.
                        sleep(TIMEOUT);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * Puts value only when it carries content. null, "", " " and "  " are skipped, while "   "
     * (three spaces) or " 5" are sent.
     */
    private static void setParameter(APIMethodInvocation call, String parameter, String value) {
        // Only these four exact strings are skipped; longer whitespace is not trimmed.
        if (value != null && !value.equals("") && !value.equals(" ") && !value.equals("  ")) {
            call.put(parameter, value);
        }
    }
}
