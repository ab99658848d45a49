/*
 * Shared error codes and message fragments. BroadcastTransitioner looks for QUOTA_EXCEEDED_MESSAGE
 * inside API error messages.
 */
package unnamed;

public class ErrorCodes {
    public static final int ERROR_CODE_PRIMARY = 4001;
    public static final int ERROR_CODE_SECONDARY = 4003;

    public static String INVALID_INDEX_MESSAGE = "Invalid index 0, size is 0";
    public static String QUOTA_EXCEEDED_MESSAGE = "The request cannot be completed because you have exceeded";
    public static String NO_ADDRESS_MESSAGE = "No address associated with hostname";
}
