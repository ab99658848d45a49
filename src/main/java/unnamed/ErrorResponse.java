package unnamed;

/**
 * A task's error or short result: the code is the item's count and the message its title.
 */
public class ErrorResponse extends CountedItem {

    public void setErrorCode(int errorCode) {
        setTotalCount(errorCode);
    }

    public void setErrorMessage(String errorMessage) {
        setTitle(errorMessage);
    }
}
