// Stand-in for the ad SDK's click check values (the SDK is not served).
package adsdk.common.core.network.click;

public class ClickCheck {
    /** Click check value telling that no click report is sent. */
    public static final String NONE = "NONE";
}
