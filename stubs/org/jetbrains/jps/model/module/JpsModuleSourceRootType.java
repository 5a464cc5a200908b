// Stand-in for the host platform's org.jetbrains.jps.model.module.JpsModuleSourceRootType.
package org.jetbrains.jps.model.module;

public class JpsModuleSourceRootType<T> {
}
