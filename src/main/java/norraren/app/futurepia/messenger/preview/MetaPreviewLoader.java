/*
 * Loads preview data for hosts detected as Google. It reads the first itemprop=image meta into
 * email, the head title into phone and og:description into nickname. It has no fallback pass, and
 * failures are printed with the partly filled info still returned.
 */
package norraren.app.futurepia.messenger.preview;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;

public class MetaPreviewLoader implements PreviewLoader {

    @Override
    public ContactInfo load(String url) {

        ContactInfo info = new ContactInfo();
        try {
            if ( !(url.contains("http://") || url.contains("https://")) ) {
                url = "http://" + url;
            }

            Connection Jsoup = org.jsoup.Jsoup.connect(url);
            Jsoup.method(Connection.Method.GET);
            Document document = Jsoup.execute().parse();

            List<String> images = new ArrayList<String>();
            for (Element img : document.select("head").select("meta[itemprop=image]")) {
                images.add(img.attr("content"));
            }
            if (images.size() > 0) {
                String image_url = images.get(0);
                if (!image_url.toLowerCase().substring(0, 4).equals("http")) {
                    image_url = "http://www.google.com" + image_url;
                }

                info.setEmail(image_url);
            }

            List<String> titles = new ArrayList<String>();
            for (Element title : document.select("head").select("title")) {
                titles.add(title.text());
            }
            if (titles.size() > 0) {
                info.setPhone(titles.get(0));
            }

            List<String> descriptions = new ArrayList<String>();
            for (Element title : document.select("head").select("meta[property=og:description]")) {
                descriptions.add(title.attr("content"));
            }
            if (descriptions.size() > 0) {
                info.setNickname(descriptions.get(0));
            } else {
                // With no og:description, nickname is set to null explicitly rather than left at
                // whatever ContactInfo starts with.
                info.setNickname(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back info, with avatarUrl set to the prefixed url,
            // whether or not the fetch failed.
            info.setAvatarUrl(url);
            return info;
        }
    }
}
