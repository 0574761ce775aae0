/*
 * Wraps one image path as a mutable public field for a grid item.
 */
package demo.galmoori.wallpapereditor.listitem;

public class ItemForAlbumImageGridView {

    public ItemForAlbumImageGridView(String imagePath) {
        this.imagePath = imagePath;
    }

    public String imagePath;
}
