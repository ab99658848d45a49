package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduled Facebook broadcasts: the broadcasts and, at the same places, their account details.
 */
public class PageListResult implements DataModel {
    private List<PageInfo> pages = new ArrayList<PageInfo>();
    private List<PageAccount> accounts = new ArrayList<PageAccount>();

    public List<PageInfo> getPages() {
        return pages;
    }

    public List<PageAccount> getAccounts() {
        return accounts;
    }
}
