/*
 * Lets many holders share a group lock while an exclusive caller waits for all of them to leave.
 * The inner lock is held only briefly around changes to lockCount. The group lock is taken by
 * whichever lock call moves the count from 0 to 1, and released by the unlock that brings it back
 * to 0. lockExclusive waits on the group lock directly, so it proceeds only while no shared holder
 * remains.
 */
package unnamed;

public class DualLock {
	private String name;
	private int lockCount = 0;
	private TaggedLock lock;
	private TaggedLock groupLock;

	public DualLock(String name) {
		this.name = name;
		this.lock = new TaggedLock(name);
		this.groupLock = new TaggedLock(name + "(g)");
	}

	private String tag;
	private boolean locked;

	public boolean lock(String tag) {
		boolean success = false;
		try {
			lock.lock(tag);
			if (lockCount == 0) {
				groupLock.lock(tag);
			}
			lockCount++;
			success = true;
		} catch (InterruptedException e) {
			success = false;
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return success;
	}

	/**
	 * The timeout applies separately to the inner wait and to the group wait, so the total wait
	 * can approach twice the timeout. The count rises only if the group lock was obtained or was
	 * already held.
	 */
	public boolean tryLock(String tag, int timeout) {
		boolean success = false;
		boolean held = false;
		try {
			held = lock.tryLock(tag, timeout);
			if (held) {
				success = true;
				
				if (lockCount == 0) {
					success = groupLock.tryLock(tag, timeout);
				}
				if (success) {
					lockCount++;
				}
			}
		} catch (InterruptedException e) {
			success = false;
			e.printStackTrace();
		} finally {
			if (held) {
				lock.unlock();
			}
		}
		return success;
	}

	/**
	 * Must balance an earlier successful lock or tryLock; otherwise lockCount goes out of step
	 * with the group lock.
	 */
	public void unlock() {
		try {
			lock.lock();
			if (--lockCount == 0) {
				groupLock.unlock();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	public boolean lockExclusive() {
		boolean success = false;
		try {
			groupLock.lock();
			success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return success;
	}

	public boolean lockExclusive(String tag) {
		boolean success = false;
		try {
			groupLock.lock(tag);
			success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Pairs only with lockExclusive, not with the shared lock calls.
	 */
	public void unlockExclusive() {
		groupLock.unlock();
	}

	public String getName() {
		return name;
	}
}
