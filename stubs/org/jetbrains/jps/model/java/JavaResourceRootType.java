// Stand-in for the host platform's org.jetbrains.jps.model.java.JavaResourceRootType.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.JpsDummyElement;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class JavaResourceRootType extends JpsModuleSourceRootType<JpsDummyElement> {
  public static final JavaResourceRootType RESOURCE = new JavaResourceRootType(false);
  public static final JavaResourceRootType TEST_RESOURCE = new JavaResourceRootType(true);

  private final boolean myForTests;

  private JavaResourceRootType(boolean forTests) {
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
    return myForTests ? "java-test-resource" : "java-resource";
  }
}
