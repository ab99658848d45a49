package unnamed;

/** Holds the kinds that the {@link BridgeMethod} annotation takes; no method of the code is annotated yet. */
public final class BridgeMethods {
	public enum Kind {
	}
}
