/*
 * Builds a YouTube preview. The page title goes into phone and the description meta into nickname.
 * The email field receives a thumbnail URL built from a video id: for watch links the id comes
 * from the URL itself, otherwise from the first anchor href containing "watch?v=". Failures are
 * printed and the partly filled info is returned.
 */
package norraren.app.futurepia.messenger.preview;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.Connection;
import org.jsoup.nodes.Element;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;

public class YoutubePreviewLoader implements PreviewLoader {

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
            info.setPhone(document.title());
            // Elements.attr gives the content of the first matching element, or an empty string
            // when none matches.
            info.setNickname(document.select("meta[name=description]").attr("content"));

            // 유튜브 동영상 링크의 경우
            if (url.contains("watch?v=")) {

                // url is reassigned here, so for watch links the avatarUrl set in finally has no
                // scheme.
                url = url.replace("http://", "");
                url = url.replace("https://", "");
                String[] token_slash = url.split("/");

                if (token_slash != null && token_slash.length > 0) {
                    String path = token_slash[token_slash.length - 1];

                    String id = path.replace("watch?", "").replace("v=", "");
                    if (id.contains("&")) {
                        int idx = id.indexOf("&");
                        id = id.substring(0, idx);
                    }

                    String thumbnail_url = "https://img.youtube.com/vi/" + id + "/default.jpg";
                    info.setEmail(thumbnail_url);
                } else {
                    info.setEmail(null);
                }
            } else {
                // Each href is split on "&" and any token holding "watch?v=" becomes an id. For
                // example, "/watch?v=abc" becomes "/abc", and the slash is removed to give "abc".
                List<String> href_tags = new ArrayList<String>();
                for (Element img : document.select("a")) {
                    String href = img.attr("href");
                    String[] token_and = href.split("&");
                    for (String token : token_and) {
                        if (token.contains("watch?v=")) {
                            String id = token.replace("watch?", "").replace("v=", "");
                            if (id.contains("&")) {
                                int idx = id.indexOf("&");
                                id = id.substring(0, idx);
                            }

                            String thumbnail_url = "https://img.youtube.com/vi/" + id.replace("/", "") + "/default.jpg";
                            href_tags.add(thumbnail_url);
                        }
                    }
                }

                // Only the thumbnail from the first matching anchor is kept. With no match, email
                // is left unset.
                if (href_tags.size() > 0) {
                    info.setEmail(href_tags.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // As in the other loaders, the return in finally delivers info even after an
            // exception.
            info.setAvatarUrl(url);
            return info;
        }
    }
}
