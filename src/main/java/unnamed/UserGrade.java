package unnamed;

/**
 * Plain data holder with public, unchecked fields: ints default to 0 and strings to null.
 */
public class UserGrade {
    
    public int code;
    public int size;
    public String name;
    public String url;
    public String path;
    
}
