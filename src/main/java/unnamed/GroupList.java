package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments of a live video.
 */
public class GroupList implements DataModel {
    private List<GroupInfo> items = new ArrayList<GroupInfo>();

    public List<GroupInfo> getItems() {
        return items;
    }
}
