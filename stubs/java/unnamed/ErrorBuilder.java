/* Stand-in for the ironSource mediation SDK's ErrorBuilder (not served). */
package unnamed;

public final class ErrorBuilder {
    public static MediationError buildNoAdsToShowError(String adUnit) {
        return new MediationError(509, adUnit + " Show Fail - No ads to show");
    }
}
