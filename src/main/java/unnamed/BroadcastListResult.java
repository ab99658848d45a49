/*
 * Holds one page of a broadcast listing: the broadcasts and streams lists, the token for the next
 * page, and the total and per-page counts. Both lists start as empty ArrayLists, so the getters
 * return a non-null list until a setter replaces it. The setters store the list reference they are
 * given, so later changes the caller makes to that list show up here.
 */
package unnamed;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import java.util.ArrayList;
import java.util.List;

public class BroadcastListResult implements DataModel {
    private String nextPageToken;
    private int totalResults;
    private int resultsPerPage;
    private List<LiveBroadcast> broadcasts = new ArrayList<>();
    private List<LiveStream> streams = new ArrayList<>();

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public List<LiveBroadcast> getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(List<LiveBroadcast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public List<LiveStream> getStreams() {
        return streams;
    }

    public void setStreams(List<LiveStream> streams) {
        this.streams = streams;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }
}
