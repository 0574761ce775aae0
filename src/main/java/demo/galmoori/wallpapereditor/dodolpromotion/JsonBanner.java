/*
 * Gson fills these fields by matching JSON keys to field names.
 */
package demo.galmoori.wallpapereditor.dodolpromotion;

public class JsonBanner {
    String title, description, imageUrl, linkUrl;
}
