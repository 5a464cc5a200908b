// Stand-in for the host platform's org.jetbrains.jps.model.java.JavaSourceRootType.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.JpsDummyElement;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class JavaSourceRootType extends JpsModuleSourceRootType<JpsDummyElement> {
  public static final JavaSourceRootType SOURCE = new JavaSourceRootType(false);
  public static final JavaSourceRootType TEST_SOURCE = new JavaSourceRootType(true);

  private final boolean myForTests;

  private JavaSourceRootType(boolean forTests) {
    myForTests = forTests;
  }

  @Override
  public boolean isForTests() {
    return myForTests;
  }

  @Override
  public JpsDummyElement createDefaultProperties() {
    return new JpsDummyElement() {
    };
  }

  @Override
  public String toString() {
    return myForTests ? "java-test" : "java-source";
  }
}
