// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.compass.CompassConfig.
package org.jetbrains.plugins.sass.extensions.compass;

import java.util.Collections;
import java.util.List;

/** What a Compass config file sets: the import paths. */
public class CompassConfig {
  public static final CompassConfig EMPTY_COMPASS_CONFIG = new CompassConfig(Collections.emptyList());

  private final List<String> myImportPaths;

  public CompassConfig(List<String> importPaths) {
    myImportPaths = Collections.unmodifiableList(importPaths);
  }

  public List<String> getImportPaths() {
    return myImportPaths;
  }
}
