/*
 * Plain holder for one album row: its id, name, wallpaper flag, kind and sharing details, all
 * public and mutable after construction.
 */
package demo.galmoori.wallpapereditor.listitem;

public class ItemForAlbumListView {

    public ItemForAlbumListView(int albumId, String bucketName, boolean wallpaper, int kindOfAlbum,
                                boolean isShareAlbum, String shareCode) {
        // The bucketName argument is stored as albumName.
        this.albumName = bucketName;
        this.albumId = albumId;
        this.isWallpaper = wallpaper;
        this.kindOfAlbum = kindOfAlbum;
        this.isShareAlbum = isShareAlbum;
        this.shareCode = shareCode;
    }

    public String albumName;
    public int albumId;
    public boolean isWallpaper;
    public int kindOfAlbum;
    public boolean isShareAlbum;
    public String shareCode;

    public static final int LOCAL_ALBUM = 0,
                            KEYWORD_NAVERIMAGE_ALBUM = 2;
    public static final int URL_IMPORT_ALBUM = 3;
    public static final int DODOL_APP_PROMOTION = 4;

}
