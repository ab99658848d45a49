package unnamed;

/**
 * A comment of a live video: the writer's id (title), picture (link) and name (message), and the text (picture).
 */
public class GroupInfo implements DataModel {
    private String title;
    private String link;
    private String message;
    private String picture;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
