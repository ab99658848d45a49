package unnamed;

/**
 * A Facebook user, page or group that a live video can be published to: id (title), name (link),
 * e-mail (category), picture, kind (count: 0 user, 1 page, 2 group) and whether it is the chosen one.
 */
public class AccountInfo implements DataModel {
    private String title;
    private String link;
    private String category;
    private String imageUrl;
    private int count;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
