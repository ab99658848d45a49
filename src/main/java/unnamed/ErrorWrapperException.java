/*
 * Checked exception carrying an ErrorInfo whose message becomes the exception message; every
 * constructor funnels into the (ErrorInfo, cause) one.
 */
package unnamed;

public class ErrorWrapperException extends Exception {
	ErrorInfo error;

	public ErrorWrapperException(ErrorInfo error) {
		this(error, (Exception)null);
	}

	public ErrorWrapperException(int code, String message) {
		this(new ErrorInfo(code, message));
	}

	public ErrorWrapperException(ErrorInfo error, Exception cause) {
		// error must not be null, since its message is read here.
		super(error.getMessage(), cause);
		this.error = error;
	}

	public ErrorWrapperException(int code, String message, Exception cause) {
		this(new ErrorInfo(code, message), cause);
	}

	public ErrorInfo getError() {
		return error;
	}
}
