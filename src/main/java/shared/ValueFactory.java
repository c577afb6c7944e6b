/*
 * Builds a node's value from its context and the two stored inputs.
 */
package shared;

import nodes.NodeContext;

/** Creates a value for a node from the two inputs kept for it. */
public interface ValueFactory {
    Object create(NodeContext context, Object first, Object second);
}
