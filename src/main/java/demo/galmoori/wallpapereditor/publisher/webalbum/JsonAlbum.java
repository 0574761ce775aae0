/*
 * Plain data holder for one album: public string fields plus a string-to-string map, with no logic
 * of its own.
 */
package demo.galmoori.wallpapereditor.publisher.webalbum;

import java.util.HashMap;

public class JsonAlbum {

    public String id;
    public String name;
    public String userId;
    public String creationDate;
    public String downloadCount;
    public String title;
    public String description;
    public String linkTitle;
    public String linkUrl;

    public HashMap<String, String> imageUrlMap;

}
