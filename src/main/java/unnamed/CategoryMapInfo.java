package unnamed;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so changing the fields breaks reading previously
 * stored instances.
 */
public class CategoryMapInfo implements Serializable {
    public String musicId;
    public String artist;
    public String title;
    public int type;
}
