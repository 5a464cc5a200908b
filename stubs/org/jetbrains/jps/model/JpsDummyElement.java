// Stand-in for the host platform's org.jetbrains.jps.model.JpsDummyElement.
package org.jetbrains.jps.model;

/** The empty properties of a source root type that has none. */
public interface JpsDummyElement {
}
