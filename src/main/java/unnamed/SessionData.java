/*
 * Holds a session id, a user name, three BigInteger values and the previous and next page tokens.
 * Every field starts null and is read and written only through its accessors.
 */
package unnamed;

import java.math.BigInteger;

public class SessionData implements DataModel {
    private String sessionId;
    private String userName;
    /**
     * BigInteger allows values beyond the range of long; nothing here checks how the lower bound,
     * upper bound and step size relate to each other.
     */
    private BigInteger lowerBound;
    private BigInteger upperBound;
    private BigInteger stepSize;
    private String nextPageToken;
    private String prevPageToken;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public BigInteger getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(BigInteger lowerBound) {
        this.lowerBound = lowerBound;
    }

    public BigInteger getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(BigInteger upperBound) {
        this.upperBound = upperBound;
    }

    public BigInteger getStepSize() {
        return stepSize;
    }

    public void setStepSize(BigInteger stepSize) {
        this.stepSize = stepSize;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getPrevPageToken() {
        return prevPageToken;
    }

    public void setPrevPageToken(String prevPageToken) {
        this.prevPageToken = prevPageToken;
    }
}
