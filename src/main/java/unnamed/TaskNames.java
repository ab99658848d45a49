/*
 * String constants naming kinds of background task, ranging from reads such as status, viewers and
 * chat messages to transitions, updates, uploads and inserts.
 */
package unnamed;

public class TaskNames {
    /**
     * These are plain strings, so code that compares them must use equals rather than ==; every
     * value here is distinct, so each task can be told apart.
     */
    public static final String GET_LIVE_RESULT = "GetLiveResult";
    public static final String GET_PROFILE = "GetProfile";
    public static final String GET_PROFILE_ORIGINAL = "GetProfileOriginal";
    public static final String GET_STATUS = "GetStatus";
    public static final String GET_CURRENT_VIEWERS = "GetCurrentViewers";
    public static final String GET_BROADCAST_LIST = "GetBroadcastList";
    public static final String GET_CHAT_MSG_TASK = "GetChatMsgAsyncTask";
    public static final String GET_SUPER_CHAT_EVENT_LIST = "GetSuperChatEventList";
    public static final String GET_BROADCAST_INFO = "GatBroadcastInfo";
    public static final String TRANSITION = "Transition";
    public static final String ALMOST_END_TRANSITION = "AlmostEndTransition";
    public static final String END_TRANSITION = "EndTransition";
    public static final String COMPLETE_TRANSITION = "CompleteTransition";

    public static final String UPDATE = "Update";

    public static final String UPLOAD_THUMBNAIL = "UploadThumbnail";

    public static final String INSERT_BROADCAST = "InsertBroadcast";
    public static final String INSERT_CHAT_BANS = "InsertChatBans";
    public static final String INSERT_CUEPOINTS = "InsertCuepoints";
    public static final String INSERT_AND_BIND_STREAM = "InsertAndBindStream";
}
