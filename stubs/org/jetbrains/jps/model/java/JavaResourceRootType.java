// Stand-in for the host platform's org.jetbrains.jps.model.java.JavaResourceRootType.
package org.jetbrains.jps.model.java;

public class JavaResourceRootType {
}
