/*
 * Callback that receives an AdResponse object as its only argument.
 */
package mezzo.listener;

import adsdk.network.model.AdResponse;

public interface ResultListener {
    void onResult(AdResponse adResponse);
}
