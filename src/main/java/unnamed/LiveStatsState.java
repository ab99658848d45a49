/*
 * Holds the current live session's statistics in static fields shared across the app: streaming
 * time, live view count, six reaction counts kept one by one, and a separate six-slot count array.
 * Nothing links the single counters to the array, so each one must be set on its own.
 */
package unnamed;

public class LiveStatsState {

    private static long streamingTime;
    private static int liveViews;

    private static int reactionsLike;
    private static int reactionsLove;
    private static int reactionsHaha;
    private static int reactionsWow;
    private static int reactionsSad;
    private static int reactionsAngry;
    /**
     * Starts as six zeros; StatsDatabase.insertRow reads such an array in the order like, love,
     * haha, wow, sad, angry.
     */
    private static long[] reactionCounts = {0, 0, 0, 0, 0, 0};

    public static void setStreamingTime(long streamingTime) {
        LiveStatsState.streamingTime = streamingTime;
    }

    public static long getStreamingTime() {
        return streamingTime;
    }

    public static void setLiveViews(int liveViews) {
        LiveStatsState.liveViews = liveViews;
    }

    public static int getLiveViews() {
        return liveViews;
    }


    public static void setReactionsLike(int reactionsLike) {
        LiveStatsState.reactionsLike = reactionsLike;
    }

    /**
     * The reaction setters take int and the getters widen the stored value to long.
     */
    public static long getReactionsLike() {
        return reactionsLike;
    }

    public static void setReactionsLove(int reactionsLove) {
        LiveStatsState.reactionsLove = reactionsLove;
    }

    public static long getReactionsLove() {
        return reactionsLove;
    }

    public static void setReactionsHaha(int reactionsHaha) {
        LiveStatsState.reactionsHaha = reactionsHaha;
    }

    public static long getReactionsHaha() {
        return reactionsHaha;
    }

    public static void setReactionsWow(int reactionsWow) {
        LiveStatsState.reactionsWow = reactionsWow;
    }

    public static long getReactionsWow() {
        return reactionsWow;
    }

    public static void setReactionsSad(int reactionsSad) {
        LiveStatsState.reactionsSad = reactionsSad;
    }

    public static long getReactionsSad() {
        return reactionsSad;
    }

    public static void setReactionsAngry(int reactionsAngry) {
        LiveStatsState.reactionsAngry = reactionsAngry;
    }

    public static long getReactionsAngry() {
        return reactionsAngry;
    }

    /**
     * The caller's array is stored by reference, not copied, so later writes to it show through
     * getReactionCounts.
     */
    public static void setReactionCounts(long[] reactionCounts) {
        LiveStatsState.reactionCounts = reactionCounts;
    }

    public static long[] getReactionCounts() {
        return reactionCounts;
    }
}
