// Stand-in for Power Grid's Orientation: quarter turns, in the order the renderers turn by (ordinal * 90 degrees).
package org.patryk3211.powergrid.circuits.components.properties;

public enum Orientation {
    RIGHT, UP, LEFT, DOWN
}
