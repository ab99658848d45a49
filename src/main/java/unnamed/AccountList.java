package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that the account dialog offered, one of them selected.
 */
public class AccountList implements DataModel {
    private List<AccountInfo> items = new ArrayList<AccountInfo>();

    public List<AccountInfo> getItems() {
        return items;
    }
}
