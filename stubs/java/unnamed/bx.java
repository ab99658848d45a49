/* Stand-in for @WorkerThread (support-annotations), as shrunk into the SDK pieces. */
package unnamed;

public @interface bx {
}
