// Stand-in for the advertising id service the ad SDK asks (not served): a random id kept per app install.
package app.common.adid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdIdClient {

    public static class AdResponse {
        private final String adId;

        AdResponse(String adId) {
            this.adId = adId;
        }

        public String getAdId() {
            return adId;
        }
    }

    /** The id made on first call and kept in the app's preferences afterwards. */
    public static AdResponse getAdResponse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ad_id_service", Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertising_id", id).commit();
        }
        return new AdResponse(id);
    }
}
