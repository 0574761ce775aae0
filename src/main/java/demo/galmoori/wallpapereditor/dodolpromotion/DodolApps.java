/*
 * Fetches a promotional banner description from a remote service, caches it with its icon, and
 * shows it as a tappable row inside a view group. update calls needUpdate to decide whether to
 * fetch again. downloadUpdate requests the banner JSON, stores it in SharedPreferences under
 * "data" with a "last_update" time, and starts downloadImage, which writes the icon to the private
 * file "dodol_icon" and sets "has_icon". addView reads that cached state and calls generateView,
 * which inflates the banner layout only once. The banner therefore appears only after both the
 * JSON and the icon have been saved at least once.
 */
package demo.galmoori.wallpapereditor.dodolpromotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.cons.Cons;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DodolApps {

    /**
     * Base of every banner request; downloadUpdate appends the path and query string to it.
     */
    private static final String HOST = "https://api.promo-banners.example/1";
    private ViewGroup mainView;
    private Context context;
    private SharedPreferences pref;
    /**
     * Seven days in milliseconds (7 × 24 × 60 × 60 × 1000 = 604,800,000); needUpdate fetches again
     * once the last save is older than this.
     */
    private static final long UPDATE_GAP = 7L * 24L * 60L * 60L * 1000L;
    /**
     * Per-instance flag, so only the first update call on an instance can start network work;
     * later calls only try to show the cached banner.
     */
    private boolean updateChecked = false;

    /**
     * for preloading data, please use preloadData(String, AsyncHttpResponseHandler)
     * @param context
     */
    public DodolApps(Context context) {
        this.context = context;
        // This class never attaches this private container; callers get it through getView and
        // place it themselves.
        mainView = new LinearLayout(context);
        // The preferences file is named after the class's simple name, so every instance shares
        // the keys "data", "has_icon" and "last_update".
        pref = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        Cons.log("dodolapps 1");
    }

    /**
     * generate dodol banner on param ViewGroup when updating data
     * @param context
     * @param viewGroup
     */
    public DodolApps(Context context, ViewGroup viewGroup) {
        this.context = context;
        mainView = viewGroup;
        pref = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        Cons.log("dodolapps 0");
    }

    public ViewGroup getView() {
        return mainView;
    }

    /**
     * A handler is required so the view is not added automatically; its onSuccess(null) runs only
     * after a new icon is saved, so when needUpdate is false it is never called.
     */
    public void preloadData(String fromPkg, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        if (asyncHttpResponseHandler == null) throw new NullPointerException("Need AsyncHttpResponseHandler");
        update(fromPkg, asyncHttpResponseHandler);
    }

    /**
     * call update method after new method to start updating banner data&icon and add view
     */
    public void update() {
        update(null, null);
    }

    public void update(String fromPkg) {
        update(fromPkg, null);
    }

    /**
     *  if asyncHttpResponseHandler == null, addView will be executed automatically
     * @param fromPkg
     * @param asyncHttpResponseHandler
     */
    public void update(String fromPkg, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // A second call on the same instance skips the fetch and shows whatever is cached, even
        // when a handler was passed.
        if (updateChecked) {
            Cons.log("DodolApps already checked");
            addView();
            return;
        } else {
            updateChecked = true;
        }
        try {
            if (needUpdate()) {
                Cons.log("DodolApps ACTUAL UPDATE");
                // The download is asynchronous, so the addView below still sees the old cache;
                // when a new banner arrives, downloadImage adds the view itself.
                downloadUpdate(fromPkg, asyncHttpResponseHandler);
            }
            //call addView UI
            if (asyncHttpResponseHandler == null)
                addView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addView() {
        Cons.log("DodolApps addView");
        // Zero means no banner was ever saved, so there is nothing to show.
        if (pref.getLong("last_update", 0) == 0) {
            Cons.log("DodolApps addView1");
            return;
        }
        if (hasDataToShow()) {
            Cons.log("DodolApps addView2");
            // hasDataToShow has already confirmed that the cached JSON is non-empty.
            JsonBanner parsedBanner = new Gson().fromJson(pref.getString("data", ""), JsonBanner.class);
            // Returns null if the icon file is gone, and generateView then leaves the icon slot as
            // inflated.
            Bitmap icon = getIcon();
            generateView(icon, parsedBanner);
        }
        Cons.log("DodolApps addView3");
    }

    /**
     * get banner data & download icon
     * @param fromPkg
     * @param asyncHttpResponseHandler
     * @return always null
     */
    private String[] downloadUpdate(String fromPkg, final AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // A locale such as en_US is sent as en-US.
        String locale = context.getResources().getConfiguration().locale.toString();
        String url = HOST + "/banner/get?locale=" + locale.replace("_", "-") + "&fromPkg=" + context.getPackageName();
        // fromPkg is appended to this app's package name, so package p with fromPkg "x" sends
        // fromPkg=p.x.
        if (!TextUtils.isEmpty(fromPkg))
            url += "." + fromPkg;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    Cons.log("DodolApps downloadUpdate");
                    String resultJson = response.getString("result");
                    JsonBanner parsedBanner = new Gson().fromJson(resultJson, JsonBanner.class);
                    Cons.log("DodolApps result " + resultJson);
                    //update data if it's different, or its icon is missing
                    if (pref.getString("data", "").equals(resultJson) && pref.getBoolean("has_icon", false)) {
                        //same result to before
                        Cons.log("DodolApps SAME BANNER");
                    } else {
                        //start download icon file
                        downloadImage(parsedBanner.imageUrl, asyncHttpResponseHandler);
                        // Reached when the JSON text differs or the icon was never saved. has_icon
                        // is reset here, and last_update is stamped before the icon arrives, so
                        // hasDataToShow stays false until the image callback writes the file.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("data", resultJson);
                        editor.putBoolean("has_icon", false);
                        editor.putLong("last_update", System.currentTimeMillis());
                        editor.commit();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Cons.log("downlaodu " + url);
        return null;
    }

    /**
     * download the icon and save it to a file;
     * on success add the view, or notify the handler if one is given
     * @param imageUrl
     * @param asyncHttpResponseHandler
     */
    protected void downloadImage(String imageUrl, final AsyncHttpResponseHandler asyncHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // This handler accepts only PNG or JPEG content types.
        client.get(imageUrl, new BinaryHttpResponseHandler(new String[]{"image/png", "image/jpeg"}) {
            @Override
            public void onSuccess(byte[] response) {
                Cons.log("DodolApps downloadImage");
                boolean success = writeIconImage(response);
                // A failed write stores false, which keeps hasDataToShow false and makes
                // needUpdate request the banner again.
                pref.edit().putBoolean("has_icon", success).commit();
                if (success) {
                    try {
                        if (asyncHttpResponseHandler == null) {
                            addView();
                        } else {
                            // The handler gets a null body; the call only signals that the banner
                            // and icon are both stored.
                            asyncHttpResponseHandler.onSuccess(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public Bitmap getIcon() {
        try {
            // Reads the file that writeIconImage wrote into app-private storage.
            FileInputStream is = context.openFileInput("dodol_icon");
            Bitmap icon = BitmapFactory.decodeStream(is);
            is.close();
            return icon;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file clears has_icon, so the next update downloads the banner again.
            pref.edit().putBoolean("has_icon", false).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected boolean writeIconImage(byte[] response) {
        boolean result = false;
        try {
            // MODE_PRIVATE replaces any earlier icon file.
            FileOutputStream os = context.openFileOutput("dodol_icon", Context.MODE_PRIVATE);
            try {
                os.write(response);
            } finally {
                os.close();
            }
            // Set only after both the write and the close succeed.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean needUpdate() {
        long lastUpdated = pref.getLong("last_update", 0);
        // Fetch when nothing was ever saved, when the data or icon is missing, or when the save is
        // stale; for example, saved at t, the third test becomes true at t + 604,800,001 ms.
        return lastUpdated == 0 || !hasDataToShow() || lastUpdated + UPDATE_GAP < System.currentTimeMillis();
    }

    private boolean hasDataToShow() {
        // Requires both the icon flag and non-empty JSON.
        return pref.getBoolean("has_icon", false) && !TextUtils.isEmpty(pref.getString("data", ""));
    }

    /**
     *  Generating view
     *  If there is already a view for dodol banner, don't generate again
     * @param icon
     * @param banner
     */
    private void generateView(Bitmap icon, final JsonBanner banner) {
        // The tag lets repeated addView calls find the existing banner and skip rebuilding, so an
        // existing row keeps its old title, description and icon.
        View view = mainView.findViewWithTag("dodolApps");
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.dodol_apps, null);
            view.setTag("dodolApps");
            //Add View on ViewGroup
            View spacer =  new View(context);
            // A 1-pixel-wide, 15-pixel-tall spacer goes above the banner.
            spacer.setLayoutParams(new LinearLayout.LayoutParams(1, 15));
            mainView.addView(spacer);
            mainView.addView(view);
            //Set icon image
            if (icon != null){
                ImageView imIcon = (ImageView)view.findViewById(R.id.icon);
                imIcon.setImageBitmap(icon);
            }
            //Set title
            TextView title = (TextView)view.findViewById(R.id.title);
            // Concatenating with an empty string shows a null field as the text "null" instead of
            // throwing.
            title.setText(banner.title+"");
            //Set desc
            TextView desc = (TextView)view.findViewById(R.id.description);
            desc.setText(banner.description+"");
            //onclick
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The banner's linkUrl decides where a tap opens the browser.
                    intent.setData(Uri.parse(banner.linkUrl));
                    context.startActivity(intent);
                }
            });
        }
    }
}
