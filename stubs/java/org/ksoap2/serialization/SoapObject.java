/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a small working replacement written
 * for this project. It is a named, namespaced request object holding an ordered list of simple
 * properties (name -> value, written as text).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    /** Adds a property; the value is written with toString(), null as an empty element. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    String namespace() {
        return namespace;
    }

    String name() {
        return name;
    }

    int propertyCount() {
        return propertyNames.size();
    }

    String propertyName(int index) {
        return propertyNames.get(index);
    }

    Object propertyValue(int index) {
        return propertyValues.get(index);
    }
}
