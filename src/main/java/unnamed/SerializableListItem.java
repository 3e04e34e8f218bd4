/*
 * Adds nothing to BaseSerializable beyond declaring it Serializable.
 */
package unnamed;

import java.io.Serializable;

public class SerializableListItem extends BaseSerializable implements
		Serializable {
	
}
