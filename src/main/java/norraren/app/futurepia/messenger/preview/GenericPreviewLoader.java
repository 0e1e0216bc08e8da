/*
 * Fetches a page with a jsoup GET and fills a ContactInfo from its Open Graph head tags. The first
 * og:image goes into the email field, og:title into phone and og:description into nickname. If no
 * non-empty description was found, it falls back to the first non-blank img src, title text and
 * meta description. Any exception is printed and whatever was filled so far is returned.
 */
package norraren.app.futurepia.messenger.preview;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;

public class GenericPreviewLoader implements PreviewLoader {

    @Override
    public ContactInfo load(String url) {
        ContactInfo info = new ContactInfo();
        try {
            if ( !(url.contains("http://") || url.contains("https://")) ) {
                url = "http://" + url;
            }

            // The local Connection is named Jsoup and hides the class, so the fully qualified name
            // is needed to reach connect.
            Connection Jsoup = org.jsoup.Jsoup.connect(url);
            Jsoup.method(Connection.Method.GET);
            // A connection or parse failure jumps to the catch, leaving info empty apart from
            // avatarUrl.
            Document document = Jsoup.execute().parse();

            List<String> images = new ArrayList<String>();
            for (Element img : document.select("head").select("meta[property=og:image]")) {
                images.add(img.attr("content"));
            }

            if (images.size() > 0) {
                String image_url = images.get(0);
                if (!image_url.toLowerCase().substring(0, 4).equals("http")) {
                    image_url = "http:" + image_url;
                }

                info.setEmail(image_url);
            }

            List<String> titles = new ArrayList<String>();
            for (Element title : document.select("head").select("meta[property=og:title]")) {
                titles.add(title.attr("content"));
            }
            if (titles.size() > 0) info.setPhone(titles.get(0));

            List<String> descriptions = new ArrayList<String>();
            for (Element title : document.select("head").select("meta[property=og:description]")) {
                descriptions.add(title.attr("content"));
            }
            if (descriptions.size() > 0) info.setNickname(descriptions.get(0));

            // Entered only when the Open Graph pass left nickname null or empty. The three nested
            // checks test the same thing, so they act as one.
            if (info.getNickname() == null || info.getNickname() != null && info.getNickname().equals("")) {
                if (info.getNickname() == null || info.getNickname() != null && info.getNickname().equals("")) {
                    if (info.getNickname() == null || info.getNickname() != null && info.getNickname().equals("")) {
                        List<String> img_tags = new ArrayList<String>();
                        // The first non-blank src replaces any og:image set earlier, and it is
                        // stored as-is with no scheme added.
                        for (Element img : document.select("img")) {
                            img_tags.add(img.attr("src"));
                        }
                        if (img_tags.size() > 0) {
                            for (int i = 0; i < img_tags.size(); i++) {
                                if (img_tags.get(i) != null && !img_tags.get(i).trim().equals("")) {
                                    info.setEmail(img_tags.get(i));
                                    break;
                                }
                            }
                        }

                        List<String> title_tags = new ArrayList<String>();
                        // A non-blank title element likewise overwrites an og:title already stored
                        // in phone.
                        for (Element title : document.select("title")) {
                            title_tags.add(title.text());
                        }
                        if (title_tags.size() > 0) {
                            for (int i = 0; i < title_tags.size(); i++) {
                                if (title_tags.get(i) != null && !title_tags.get(i).trim().equals("")) {
                                    info.setPhone(title_tags.get(i));
                                    break;
                                }
                            }
                        }

                        List<String> meta_description_tags = new ArrayList<String>();
                        // Only meta tags with name=description are read, taking the first whose
                        // content is not blank.
                        for (Element title : document.select("head").select("meta[name=description]")) {
                            meta_description_tags.add(title.attr("content"));
                        }
                        if (meta_description_tags.size() > 0) {
                            for (int i = 0; i < meta_description_tags.size(); i++) {
                                if(meta_description_tags.get(i) != null &&  !meta_description_tags.get(i).trim().equals("")) {
                                    info.setNickname(meta_description_tags.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            info.setAvatarUrl(url);
            return info;
        }
    }
}
