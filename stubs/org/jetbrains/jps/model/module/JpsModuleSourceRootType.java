// Stand-in for the host platform's org.jetbrains.jps.model.module.JpsModuleSourceRootType.
package org.jetbrains.jps.model.module;

/** A kind of source folder of a module: sources, tests, resources and the like. */
public abstract class JpsModuleSourceRootType<P> {
  public boolean isForTests() {
    return false;
  }

  public abstract P createDefaultProperties();
}
