// Stand-in for the host platform's org.jetbrains.jps.model.JpsDummyElement.
package org.jetbrains.jps.model;

public class JpsDummyElement {
}
