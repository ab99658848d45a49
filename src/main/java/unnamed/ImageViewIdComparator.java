/*
 * Orders ImageViews by ascending view id, returning -1, 0 or 1; ids 5 and 9 give -1, and 9 and 5
 * give 1. Arguments that are not ImageViews fail the cast in compare.
 */
package unnamed;

import android.widget.ImageView;

import java.util.Comparator;

public final class ImageViewIdComparator implements Comparator {

    @Override
    public int compare(Object obj, Object obj1) {
        return compareIds((ImageView) obj, (ImageView) obj1);
    }

    public int compareIds(ImageView v1, ImageView v2) {
        if (v1.getId() < v2.getId()) {
            return -1;
        } else {
            return v1.getId() <= v2.getId() ? 0 : 1;
        }
    }
}
