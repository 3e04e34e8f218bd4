/*
 * Plain data holder with public level, scale, description, url and path fields.
 */
package unnamed;

public class UserGrade {
    
    public int level;
    public int scale;
    public String description;
    public String url;
    public String path;
    
}
