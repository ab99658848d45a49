/* Stand-in for the ironSource mediation SDK's MediationStatus (not served). */
package unnamed;

public final class MediationStatus {
    public enum State {
        CAPPED_PER_SESSION
    }
}
