/* Stand-in for the ironSource mediation SDK's IronSourceError (not served): an error code with its message. */
package unnamed;

public class MediationError {
    private final int errorCode;
    private final String errorMessage;

    public MediationError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
