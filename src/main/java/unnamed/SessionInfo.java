package unnamed;

/**
 * A signed-in user as the account picker lists it: the name and the user's id.
 */
public class SessionInfo {
    private String name;
    private String userId;

    public SessionInfo(String name, String userId) {
        this.name = name;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
