// Stand-in for the host platform's org.jetbrains.jps.model.java.JavaSourceRootType.
package org.jetbrains.jps.model.java;

public class JavaSourceRootType {
}
