/*
 * A Serializable object carrying one string in its public payload field.
 */
package unnamed;

import java.io.Serializable;

public class SearchWord implements Serializable {
	
  public String payload;
  
}
