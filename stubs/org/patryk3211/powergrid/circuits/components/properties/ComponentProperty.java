// Stand-in for Power Grid's ComponentProperty: a named value of a placed component, with its default.
package org.patryk3211.powergrid.circuits.components.properties;

public class ComponentProperty<T> {
    private final String namespace;
    private final String name;
    private final T defaultValue;

    public ComponentProperty(String namespace, String name, T defaultValue) {
        this.namespace = namespace;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return namespace + ":" + name;
    }

    public T getDefault() {
        return defaultValue;
    }

    /** Not shown in the component's edit screen. */
    public ComponentProperty<T> hidden() {
        return this;
    }

    /** Not checked when a client edits it. */
    public ComponentProperty<T> unsafe() {
        return this;
    }
}
