/*
 * Keeps the Facebook permission names that page and group publishing need, checks a granted set
 * for all of them, and asks LoginManager to request them as publish permissions from an activity.
 */
package unnamed;

import android.app.Activity;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The permissions that publishing a live video to a page or a group needs, and their request.
 */
public class FacebookPermissions {

    private static final List<String> PAGE_PERMISSIONS = Arrays.asList("manage_pages", "publish_pages");
    private static final List<String> GROUP_PERMISSIONS = Arrays.asList("publish_to_groups");

    /**
     * True only if every listed name is in the set. An empty set gives false, and extra granted
     * permissions do not matter.
     */
    public static boolean hasPagePublishPermissions(Set<String> permissions) {
        return permissions.containsAll(PAGE_PERMISSIONS);
    }

    public static void requestPagePermissions(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, PAGE_PERMISSIONS);
    }

    public static boolean hasGroupPermissions(Set<String> permissions) {
        return permissions.containsAll(GROUP_PERMISSIONS);
    }

    public static void requestGroupPermissions(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, GROUP_PERMISSIONS);
    }
}
