// Stand-in for Power Grid's IntProperty.
package org.patryk3211.powergrid.circuits.components.properties;

public class IntProperty extends ComponentProperty<Integer> {
    public IntProperty(String namespace, String name, int defaultValue, int min, int max) {
        super(namespace, name, defaultValue);
    }
}
