// Stand-in for the ad SDK's bundled default service provider (shrunk name; the SDK is not served).
package time.zone;

public class a implements c {
}
