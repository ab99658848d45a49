package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The poll board: viewers vote with a comment holding a slot number, FaceCounter counts one vote
 * for each viewer, and the board it pushes into the poll node shows those counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PollBoardTest {

    private static GroupInfo comment(String viewerId, String text) {
        GroupInfo comment = new GroupInfo();
        comment.setTitle(viewerId);
        comment.setPicture(text);
        return comment;
    }

    private static Bitmap boardWith(long first, long second) {
        return BarBoard.renderToBitmap(new BarBoard().setRegion(new FaceRect(0, 0, 640, 360)).setValues(new long[] {first, second, 0, 0}));
    }

    @Test
    public void countsOneVoteForEachViewerAndPushesTheBoardWithTheCounts() throws Exception {
        FaceCounter poll = new FaceCounter();
        BitmapSourceNode pollNode = new BitmapSourceNode(new CameraSdk(RuntimeEnvironment.getApplication()), "image_poll");
        poll.setListener(pollNode);
        poll.setStats(new BarBoard().setRegion(new FaceRect(0, 0, 640, 360)));

        List<GroupInfo> comments = new ArrayList<GroupInfo>();
        comments.add(comment("ann", "1"));
        comments.add(comment("bob", "2"));
        comments.add(comment("cy", "2"));
        comments.add(comment("ann", "2"));  // changes her vote
        comments.add(comment("dee", "3"));  // the board has two slots
        comments.add(comment("eve", "yes"));
        poll.processComments(comments, comments.size(), 0);
        poll.sendSnapshot();

        assertEquals(0, poll.getStats().getValue(0));
        assertEquals(3, poll.getStats().getValue(1));
        assertTrue(pollNode.bitmap.sameAs(boardWith(0, 3)));
        assertFalse(pollNode.bitmap.sameAs(boardWith(0, 2)));
    }
}
