package demo.galmoori.wallpapereditor.publisher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import demo.galmoori.wallpapereditor.publisher.api.http.Protocol;
import demo.galmoori.wallpapereditor.publisher.api.util.CommonUtil;
import demo.galmoori.wallpapereditor.util.BitmapUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Downloads the image at url into the file at path. The file is written only on a 200 reply;
     * failures are logged, not thrown.
     */
    public static void processingImageFromUrl(Context context, String url, String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(Protocol.CONNECT_TIMEOUT);
            conn.setReadTimeout(Protocol.READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed " + conn.getResponseCode() + " " + url);
                return;
            }
            is = conn.getInputStream();
            os = new FileOutputStream(path);
            byte[] buf = new byte[4096];
            int nRead;
            while ((nRead = is.read(buf)) != -1) {
                os.write(buf, 0, nRead);
            }
            os.flush();
        } catch (IOException e) {
            Log.e(TAG, "download failed " + url, e);
        } finally {
            CommonUtil.closeQuietly(is);
            CommonUtil.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes the bitmap to path as JPEG (quality 100), replacing the file; the bitmap is recycled.
     */
    public static void saveImageFile(Context context, Bitmap bitmap, String path) {
        BitmapUtils.saveBitmap(context, bitmap, path);
    }
}
