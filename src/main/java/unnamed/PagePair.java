package unnamed;

/**
 * A scheduled Facebook broadcast and its account details, one row of the list.
 */
public class PagePair implements DataModel {
    private PageInfo page;
    private PageAccount account;

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }

    public PageAccount getAccount() {
        return account;
    }

    public void setAccount(PageAccount account) {
        this.account = account;
    }
}
