/*
 * HTTP client that picks a server host for the current phase and, while being built, makes sure
 * the photo download domain is known. loadPhotoUrl fills the static Cons.PHOTO_URL first from
 * memory, then from private shared preferences, and only as a last resort from a config request to
 * the host; it caches that answer in both places. getAlbum posts to whatever URL the caller gives.
 */
package demo.galmoori.wallpapereditor.publisher.webalbum;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import demo.galmoori.wallpapereditor.cons.Cons;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperClient extends AsyncHttpClient {

    private Context mContext;
    /**
     * Holds hosts only for the REAL, LOCAL and DEV phases.
     */
    private HashMap<ServiceType, String> serverHostMap;
    private String host;

    private static final String SHARED_PREF = "client";

    public WallpaperClient(Context context) {
        super();
        mContext = context;
        serverHostMap = new HashMap<ServiceType, String>();
        serverHostMap.put(ServiceType.REAL, "wallpaper-util.example");
        serverHostMap.put(ServiceType.LOCAL, "10.75.16.49:8080");
        serverHostMap.put(ServiceType.DEV, "10.101.58.96");
        // The host is resolved once here, so a later ServiceType.setServiceType does not change
        // where this client sends requests.
        host = (serverHostMap.get(ServiceType.getServiceType()));

        loadPhotoUrl();
    }

    public void loadPhotoUrl() {
        if (Cons.PHOTO_URL == null) {
            if (getPref().contains("photo_url")) {
                Cons.PHOTO_URL = getPref().getString("photo_url", "");
                Cons.log("photo_url0 " + Cons.PHOTO_URL);
        		} else {
                // The request is asynchronous, so Cons.PHOTO_URL stays null until the response
                // arrives. A reply without the expected key stores nothing, so the next call asks
                // again.
                post("http://" + host + "/upload/config/getConfig.nhn", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            String url = response.getString("photoDownloaderDomain");
                            getPref().edit().putString("photo_url", url).commit();
                            Cons.PHOTO_URL = url;
                            Cons.log("photo_url1 " + Cons.PHOTO_URL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Cons.log("photo_url2 " + Cons.PHOTO_URL);
        }
    }

    /**
     * Opens the private "client" preferences file on each call. Both the read and the write in
     * loadPhotoUrl go through here.
     */
    public SharedPreferences getPref() {
        return mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }

    public void getAlbum(String url, AsyncHttpResponseHandler handler) {
        post(url, handler);
    }

}
