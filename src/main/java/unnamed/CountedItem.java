/*
 * Base holder for a total count, 0 by default, and a title, null by default; ChatMessageBundle
 * extends it.
 */
package unnamed;

public class CountedItem implements DataModel {

    private int totalCount;
    private String title;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
