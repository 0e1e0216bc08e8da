package norraren.app.futurepia.messenger.preview;

import java.util.ArrayList;
import java.util.List;

import l.a.i.i_2;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;

/**
 * Builds the preview from itemprop image, title and og:description tags in the head; used for
 * Google hosts.
 */
public class MetaPreviewLoader implements PreviewLoader {

    @Override
    public ContactInfo load(String url) {

        ContactInfo info = new ContactInfo();
        try {
            if ( !(url.contains("http://") || url.contains("https://")) ) {
                url = "http://" + url;
            }

            l.a.a Jsoup = l.a.c.a(url);
            Jsoup.b(l.a.a.c.GET);
            i_2 document = Jsoup.a().g();

            List<String> images = new ArrayList<String>();
            for (i_2 img : document.C0("head").h("meta[itemprop=image]")) {
                images.add(img.c("content"));
            }
            if (images.size() > 0) {
                String image_url = images.get(0);
                if (!image_url.toLowerCase().substring(0, 4).equals("http")) {
                    image_url = "http://www.google.com" + image_url;
                }

                info.setImageUrl(image_url);
            }

            List<String> titles = new ArrayList<String>();
            for (i_2 title : document.C0("head").h("title")) {
                titles.add(title.G0());
            }
            if (titles.size() > 0) {
                info.setTitle(titles.get(0));
            }

            List<String> descriptions = new ArrayList<String>();
            for (i_2 title : document.C0("head").h("meta[property=og:description]")) {
                descriptions.add(title.c("content"));
            }
            if (descriptions.size() > 0) {
                info.setDescription(descriptions.get(0));
            } else {
                info.setDescription(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means callers always get an object with the URL set, even if
            // fetching or parsing failed.
            info.setUrl(url);
            return info;
        }
    }
}
