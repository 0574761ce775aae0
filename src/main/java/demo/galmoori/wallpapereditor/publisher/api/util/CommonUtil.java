package demo.galmoori.wallpapereditor.publisher.api.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public class CommonUtil {

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Accepts null. Close errors are printed, never thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
