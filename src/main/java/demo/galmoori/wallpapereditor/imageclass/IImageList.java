/*
 * Contract for a parcelable, position-indexed list of images backed by a content provider. A
 * caller opens it with a ContentResolver, reads it through getCount and getImageAt or looks images
 * up by Uri, and calls close when done; calling open again makes it usable once more. deactivate
 * is for when the list is no longer on screen. Removal by image or by position reports whether
 * anything changed, and checkThumbnail may throw IOException.
 */
package demo.galmoori.wallpapereditor.imageclass;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * A list of images.
 */
public interface IImageList extends Parcelable {

    /**
     * Returns the number of images in the list.
     *
     * @return the number of images in the list
     */
    int getCount();

    /**
     * Returns the image at the given position.
     *
     * @return the image at the given position
     */
    IImage getImageAt(int i);

    /**
     * Returns the image for the uri.
     *
     * @param uri
     * @return the image for the uri
     */
    IImage getImageForUri(Uri uri);

    /**
     * Returns the position of the image in the list.
     *
     * @param image
     * @return the position of the image
     */
    int getImageIndex(IImage image);

    /**
     * Must be called after the window or activity no longer displays the list.
     */
    void deactivate();

    HashMap<String, String> getBucketIds();

    /**
     * Closes the list. Call {@link #open} to use the list again.
     */
    void close();

    /**
     * Opens the list.
     *
     * @param cr the ContentResolver for accessing the images content
     *           provider
     */
    void open(ContentResolver cr);

    boolean isEmpty();

    /**
     * Removes the image from the image list.
     *
     * @param image
     * @return whether the image was removed
     */
    boolean removeImage(IImage image);

    /**
     * Removes the image at the specified position from the image list.
     *
     * @param position
     * @return whether the image was removed
     */
    boolean removeImageAt(int position);

    /*
     * Checks the thumbnail for the image at the given position.
     */
    void checkThumbnail(int pos) throws IOException;
}
