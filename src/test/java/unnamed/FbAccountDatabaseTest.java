/*
 * Checks that the Facebook account store keeps one row per picture URL, keeps the first of two
 * rows that share one, and can be emptied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.dradalia.camerafi2.utils.db.FbSQLAccountList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FbAccountDatabaseTest {
    @Test
    public void storesEachAccountOnceByPictureUrl() {
        FbAccountDatabase db = new FbAccountDatabase(RuntimeEnvironment.getApplication(), null);
        db.addAccount("Ann", "fid-1", "http://pic/1", "ann@example.com", 0);
        // Same picture URL as Ann's row, so the store must still hold two rows, and "Ann" rather
        // than "Ann again" is read back.
        db.addAccount("Ann again", "fid-1", "http://pic/1", "ann@example.com", 0);
        db.addAccount("Bob", "fid-2", "http://pic/2", "bob@example.com", 1);

        ArrayList<FbSQLAccountList> accounts = db.getAccounts();
        assertEquals(2, accounts.size());
        assertEquals("Ann", accounts.get(0).getUserName());
        assertEquals(1, accounts.get(1).getType());

        // After deleteAll, the same open store must read back no rows.
        db.deleteAll();
        assertEquals(0, db.getAccounts().size());
        db.close();
    }
}
