package unnamed;

public final class Utils {

    private Utils() {
        // Hides implicit public constructor and prevents the creation of an instance of Utils.
    }
}
