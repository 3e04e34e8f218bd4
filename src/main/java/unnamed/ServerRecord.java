package unnamed;

import java.io.Serializable;

public class ServerRecord implements Serializable {
	
  public String payload;
  
}
