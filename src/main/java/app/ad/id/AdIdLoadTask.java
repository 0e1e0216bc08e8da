/*
 * Loads the ad-id response off the main thread and hands it to a listener. doInBackground calls
 * AdIdClient.getAdResponse, logs any exception's message and returns null in its place.
 * onPostExecute then passes that result, which may be null, to the listener on the UI thread.
 */
package app.ad.id;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import mezzo.util.AdLog;
import app.common.adid.AdIdClient;
import app.common.adid.AdIdClient.AdResponse;
import app.common.listener.AdIdLoadListener;

@TargetApi(3)
public class AdIdLoadTask extends AsyncTask<Void, Integer, AdResponse> {

    public AdIdLoadTask(Context paramContext, AdIdLoadListener paramResultListener) {
        context = paramContext;
        callback = paramResultListener;
    }

    @Override
    protected AdResponse doInBackground(Void... params) {
        AdResponse returnParam = null;
        try {
            returnParam = AdIdClient.getAdResponse(context);
        } catch (Exception e) {
            AdLog.info(e.getMessage());
        }
        return returnParam;
    }

    @Override
    protected void onPostExecute(AdResponse result) {
        super.onPostExecute(result);

        // The listener is called on failure too, with null, so it must be non-null and must handle
        // a null result.
        callback.onResult(result);
    }

    private Context context;
    private AdIdLoadListener callback;
}
