// Stand-in for the ad SDK's bundled service provider type (shrunk name; the SDK is not served).
package time.zone;

public interface c {
}
