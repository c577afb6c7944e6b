package nodes;

/** The node a value is created for. */
public final class NodeContext {
}
