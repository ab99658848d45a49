package unnamed;

/**
 * The second half of a scheduled broadcast's row: its video id, its privacy and its place in the list.
 */
public class PageAccount implements DataModel {
    private String token;
    private int position;
    private String displayName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
