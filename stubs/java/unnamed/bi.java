/* Stand-in for @Nullable, as shrunk into the Play-services pieces. */
package unnamed;

public @interface bi {
}
