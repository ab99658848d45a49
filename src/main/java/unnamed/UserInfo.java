/*
 * Holds a user's id, display name and avatar URL as strings; all three start null and the setters
 * store values without checking them.
 */
package unnamed;

public class UserInfo implements DataModel {
    private String id;
    private String name;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
