/*
 * Callbacks a worker uses to report preparation, finishing and errors.
 */
package unnamed;

public interface StateListener
{
    public void onPrepare();
    public void onFinish4();
    public void onError(int code,String msg);
}
