/*
 * Abstract base with no members that makes every subclass Java-serializable.
 */
package unnamed;

import java.io.Serializable;

public abstract class BaseSerializable implements Serializable {

}
