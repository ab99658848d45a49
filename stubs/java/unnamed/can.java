/* Stand-in for @Nullable as shrunk into the Kakao AdFit pieces. */
package unnamed;

public @interface can {
}
