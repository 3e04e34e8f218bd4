/*
 * Serializable record of one category: its id, parent id, name and update flag.
 */
package unnamed;

import java.io.Serializable;

public class CategoryMapInfo implements Serializable {
    public String id;
    public String parentId;
    public String name;
    public int needUpdate;
}
