/*
 * Serializable holder for one mutable string, for use where a Serializable object is required.
 */
package unnamed;

import java.io.Serializable;

public class SerializableText implements Serializable
{
	public String value;
	
	public SerializableText(String value)
	{
		super();
		this.value = value;
	}
}
