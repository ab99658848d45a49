/* Stand-in for @NotNull as shrunk into the Kakao AdFit pieces. */
package unnamed;

public @interface cam {
}
