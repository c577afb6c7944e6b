/*
 * A loader that can be given a position map.
 */
package loading;

import values.PositionMap;

public interface ProgressiveLoader {
    void setPositionMap(PositionMap positionMap);
}
