// Stand-in for Power Grid's EnumProperty.
package org.patryk3211.powergrid.circuits.components.properties;

public class EnumProperty<E extends Enum<E>> extends ComponentProperty<E> {
    public EnumProperty(String namespace, String name, Class<E> type, E[] values, E defaultValue) {
        super(namespace, name, defaultValue);
    }
}
