/*
 * Plain checked exception, with or without a detail message.
 */
package unnamed;

public class GeneralException extends Exception {
    private static final long serialVersionUID = 1L;

    public GeneralException() {
    }

    public GeneralException(String detailMessage) {
	super(detailMessage);
    }
}
