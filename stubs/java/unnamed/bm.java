/* Stand-in for @TargetApi (api level b), as shrunk into the app. */
package unnamed;

public @interface bm {
    int b();
}
