/*
 * A List type that is also Ordered, declaring no members of its own.
 */
package unnamed;

import java.util.List;

public interface RichList extends List, Ordered {
}
