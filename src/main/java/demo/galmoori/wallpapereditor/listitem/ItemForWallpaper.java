/*
 * Holds a single wallpaper path taken from the constructor's uri argument.
 */
package demo.galmoori.wallpapereditor.listitem;

public class ItemForWallpaper {
    public ItemForWallpaper(String uri, int kind) {
        this.path = uri;
    }

    public String path;
}
