package demo.galmoori.wallpapereditor.publisher.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A published wallpaper album: its texts and the map of uploaded image urls. asMap() is the JSON
 * that is uploaded, and importWallpaper reads the same keys back.
 */
public class PublishInfo {

    private String              id;
    private String              name;
    private String              userid;
    private String              creationDate;
    private String              downloadCount;
    private String              title;
    private String              description;
    private String              linkTitle;
    private String              linkUrl;
    private Map<String, Object> imageUrlMap;

    private PublishInfo() {
    }

    @SuppressWarnings("unchecked")
    public static PublishInfo Builder(String id, String name, String userid, String creationDate, String downloadCount,
            String title, String description, String linkTitle, String linkUrl, Map<String, ?> imageUrlMap) {
        PublishInfo info = new PublishInfo();
        info.id = id;
        info.name = name;
        info.userid = userid;
        info.creationDate = creationDate;
        info.downloadCount = downloadCount;
        info.title = title;
        info.description = description;
        info.linkTitle = linkTitle;
        info.linkUrl = linkUrl;
        info.imageUrlMap = (Map<String, Object>) imageUrlMap;
        return info;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        map.put("userid", userid);
        map.put("creationDate", creationDate);
        map.put("downloadCount", downloadCount);
        map.put("title", title);
        map.put("description", description);
        map.put("linkTitle", linkTitle);
        map.put("linkUrl", linkUrl);
        map.put("imageUrlMap", imageUrlMap);
        return map;
    }

    public Map<String, Object> getImageUrlMap() {
        return imageUrlMap;
    }
}
