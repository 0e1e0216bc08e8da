/*
 * Entry point for link previews. It returns null for a null or empty URL. Otherwise it classifies
 * the host, builds a fresh loader for that site and returns that loader's result. YOUTUBE uses
 * YoutubePreviewLoader, GOOGLE uses MetaPreviewLoader, and every other kind uses
 * GenericPreviewLoader.
 */
package norraren.app.futurepia.messenger.preview;

import norraren.app.futurepia.messenger.model.contact.ContactInfo;
import norraren.app.futurepia.messenger.util.LogUtils;

public class WebPreviewLoader {

    // create loader
    private PreviewLoader createLoader (PreviewSite site) {
        PreviewLoader loader = null;
        switch (site) {
            case YOUTUBE:
                loader = new YoutubePreviewLoader();
                break;
            case GOOGLE:
                loader = new MetaPreviewLoader();
                break;
            case OTHER:
                loader = new GenericPreviewLoader();
                break;
            default:
                loader = new GenericPreviewLoader();
                break;
        }

        return loader;
    }

    // detect site
    private PreviewSite detectSite (String url) {
        // https 또는 http 포함된 경우 제거
        url = url.replace("http://", "").replace("https://", "");
        String[] token_slash = url.split("/");
        // split drops trailing empty strings, so a url of "/" yields an empty array and falls
        // through to OTHER.
        if (token_slash != null && token_slash.length > 0) {
            String host = token_slash[0];
            // These are substring tests checked in order, so a host containing both words is
            // treated as YOUTUBE.
            if (host.toLowerCase().contains("youtube")) {
                return PreviewSite.YOUTUBE;
            }

            if (host.toLowerCase().contains("google")) {
                return PreviewSite.GOOGLE;
            }

            return PreviewSite.OTHER;
        }

        return PreviewSite.OTHER;
    }

    // load url
    public ContactInfo loadPreview (String url) {
        if (url == null || url.isEmpty()) {
            LogUtils.logInfo("## WebPreviewLoader", "## loadUrl");
            return null;
        }

        PreviewSite site = detectSite(url);
        PreviewLoader loader = createLoader(site);
        return loader.load(url);
    }
}
