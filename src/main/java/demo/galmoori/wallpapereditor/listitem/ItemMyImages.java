/*
 * Record of one saved image: its path, a kind code and the time it was added, all in public
 * fields.
 */
package demo.galmoori.wallpapereditor.listitem;

public class ItemMyImages {
    public static final int VERTICAL_IMAGE = 100;
    public static final int HORIZONTAL_IMAGE = 101;

    public ItemMyImages(String path, int kind, long addTime) {
        this.path = path;
        this.kind = kind;
        this.addTime = addTime;
    }

    public String path;
    public int kind;
    public long addTime;
}
