/*
 * Holds the app's C2D_MESSAGE permission name as one string constant nested in
 * MessagingPermission.
 */
package unnamed;

/**
 * Permission name constants.
 */
public final class PermissionConstants {
  /**
   * C2D_MESSAGE permission.
   */
  public static final class MessagingPermission {
    public static final String c2dMessagePermission =
        "com.dradalia.camerafi2.permission.C2D_MESSAGE";
  }
}
