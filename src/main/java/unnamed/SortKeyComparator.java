package unnamed;

import java.util.Comparator;

/**Performs a comparison on two {@link MusicItem}. */
public class SortKeyComparator implements Comparator {
        
   /**
    * Sorts ascending by duration. Arguments that are not MusicItem throw ClassCastException.
    */
   public int compareKeys(MusicItem key1, MusicItem key2) { 
           return key1.duration-key2.duration; 
        }
   public int compare(Object obj1, Object obj2) { 
           // Compare as MusicItem type, then compare using compareKeys 
           MusicItem key1 = (MusicItem) obj1; 
           MusicItem key2 = (MusicItem) obj2; 
           return compareKeys( key1, key2); 
        } 
}
