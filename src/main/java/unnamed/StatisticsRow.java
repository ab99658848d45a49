package unnamed;

/**
 * One sample of a Facebook live's statistics table (StatsDatabase): time, live views and the
 * reaction counts.
 */
public class StatisticsRow {
    public int _id;
    public long streamingTime;
    public long liveViewCount;
    public long likeCount;
    public long loveCount;
    public long hahaCount;
    public long wowCount;
    public long sadCount;
    public long angryCount;
}
