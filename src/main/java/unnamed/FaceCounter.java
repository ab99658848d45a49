/*
 * Tallies numbered votes from live comments into per-slot sets of voter hashes and pushes the
 * counts to a BarBoard, which sendSnapshot renders to a bitmap for the listener. processComments
 * parses each comment as a slot number and hands valid ones to addFace. addFace moves the voter
 * into that slot and recomputes every count. setStats must be called before any comments are
 * processed, since processComments and addFace both read the active slot count from stats.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.api.services.youtube.model.LiveChatMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FaceCounter {
	private boolean running;
	private BitmapSourceNode listener;
	private BarBoard stats;
	private List<HashSet<Integer>> faceSets; // one set of user ids per slot

	public FaceCounter() {
		this.running = false;
		faceSets   = new ArrayList<HashSet<Integer>>();
		
		reset();
	}
	
	/**
	 * Drops every recorded voter and rebuilds BarBoard.slotCount empty sets, so addFace can index
	 * any slot below that count; the BarBoard values are left as they are, so callers zero them
	 * separately.
	 */
	public void reset() {
		faceSets.clear();
		for (int i = 0; i < BarBoard.slotCount; i++) {
			HashSet<Integer> set = new HashSet<Integer>();
			faceSets.add(set);
		}
	}

	public BitmapSourceNode getListener() {
		return listener;
	}

	public void setListener(BitmapSourceNode listener) {
		this.listener = listener;
	}

	public BarBoard getStats() {
		return stats;
	}

	public void setStats(BarBoard stats) {
		this.stats = stats;
	}

	public void updateStats(long[] faceCountList) {
		stats.setValues(faceCountList);
	}

	/**
	 * Returns 0 until stats is set.
	 */
	public int getCount() {
		return (stats == null) ? 0 : stats.getLabelSet();
	}

	public void setCount(int count) {
		stats.setLabelSet(count);
	}

	/**
	 * Does nothing without a listener or stats; a failure while pushing the bitmap is printed and
	 * otherwise ignored.
	 */
	public void sendSnapshot() {
		BitmapSourceNode listener = getListener();
		if (listener != null) {
			BarBoard stats = getStats();
			if (stats != null) {
				Bitmap bitmap = BarBoard.renderToBitmap(stats);
				try {
					listener.pushBitmap(bitmap);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Type 0 reads each entry as a GroupInfo, keying the voter by its title's hash and reading the
	 * vote from its picture string; any other type reads LiveChatMessage entries keyed by channel
	 * id. count must not exceed the list size.
	 */
	public void processComments(Object comments, int count, int type) {
		for (int i = 0; i < count; i++) {
			int userId;
			int faceNumber;
			
			if (type == 0) { // facebook
				GroupInfo groupInfo = (GroupInfo)((List)comments).get(i);
				userId = groupInfo.getTitle().hashCode();
				faceNumber = parseCount(groupInfo.getPicture());
				Log.d("FaceDebug", String.format("facebookComment %s %s", groupInfo.getTitle(), groupInfo.getPicture()));
			}
			else {
				LiveChatMessage liveChatMessage = (LiveChatMessage)((List)comments).get(i);
				userId = liveChatMessage.getAuthorDetails().getChannelId().hashCode();
				faceNumber = parseCount(liveChatMessage.getSnippet().getTextMessageDetails().getMessageText());
				Log.d("FaceDebug", String.format("facebookComment %s %s", liveChatMessage.getAuthorDetails().getChannelId(), liveChatMessage.getSnippet().getTextMessageDetails().getMessageText()));
			}

			// Unparseable text yields 0 and is skipped here, as is any number above the board's
			// active slot count: with 4 slots, 4 is accepted and 5 is skipped.
			if (faceNumber <= 0 || faceNumber > stats.getCount())
				continue;

			addFace(userId, faceNumber);
		}
	}

	/**
	 * Returns 0 on any parse failure, such as null, surrounding spaces or a decimal point, after
	 * printing the trace.
	 */
	private int parseCount(String text) {
		int count = 0;
		try {
			count = Integer.parseInt(text);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		return count;
	}

	/**
	 * add face
	 * 
	 * @param userId hash of the commenter's id
	 * @param faceNumber 1-based slot number
	 */
	private void addFace(int userId, int faceNumber) {
		// Removing the voter from every active slot first means each voter counts once, for their
		// latest vote: a voter who sends 2 and then 3 leaves slot 2 down one and slot 3 up one.
		// Distinct ids with equal hashes count as one voter.
		for (int i = 0; i < stats.getCount(); i++) {
			HashSet<Integer> set = faceSets.get(i);
			set.remove(userId);
			faceSets.set(i, set);
		}

		HashSet<Integer> set = faceSets.get(faceNumber - 1);
		set.add(userId);
		faceSets.set(faceNumber - 1, set);
		
		// The array always has slotCount entries, and slots at or beyond stats.getCount() stay 0.
		long[] faceCountList = new long[BarBoard.slotCount];
		for (int i = 0; i < stats.getCount(); i++) {
			faceCountList[i] = faceSets.get(i).size();
			Log.d("FaceDebug", String.format("faceCount[%d]:%d", i, faceCountList[i]));
		}
		
		updateStats(faceCountList);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
