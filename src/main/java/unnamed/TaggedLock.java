package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A lock that any thread may release, and that remembers the tag of its holder (for DualLock).
 * Releasing a lock that nobody holds does nothing.
 */
public class TaggedLock {
    private final String name;
    private final Semaphore semaphore = new Semaphore(1);
    private boolean held;
    private String tag;

    public TaggedLock(String name) {
        this.name = name;
    }

    public void lock() throws InterruptedException {
        lock(null);
    }

    public void lock(String tag) throws InterruptedException {
        semaphore.acquire();
        taken(tag);
    }

    /** Waits at most timeout milliseconds for the lock. */
    public boolean tryLock(String tag, int timeout) throws InterruptedException {
        if (!semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS))
            return false;
        taken(tag);
        return true;
    }

    public synchronized void unlock() {
        if (held) {
            held = false;
            tag = null;
            semaphore.release();
        }
    }

    private synchronized void taken(String tag) {
        held = true;
        this.tag = tag;
    }

    @Override
    public synchronized String toString() {
        return name + (held ? " (held by " + tag + ")" : "");
    }
}
