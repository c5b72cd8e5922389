/*
 * Bundles a category's title, its raw list of songs and an image path. songCount is taken from the
 * list's size once, in the constructor, so later changes to the list do not update it. A null list
 * throws at construction.
 */
package category;

import java.util.List;

/** One category of the song picker (an album): its title, songs, their count and its art. */
public class CategoryItem {

    public final String title;
    public final List songs;
    public final int songCount;
    public final String imagePath;

    public CategoryItem(String title, List songs, String imagePath) {
        this.title = title;
        this.songs = songs;
        this.songCount = songs.size();
        this.imagePath = imagePath;
    }
}
