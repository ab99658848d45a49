/* Stand-in for @VisibleForTesting as shrunk into the Kakao AdFit pieces. */
package unnamed;

public @interface bw {
}
