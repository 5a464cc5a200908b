// Stand-in for the host platform's com.intellij.openapi.roots.JdkOrderEntry.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;

public interface JdkOrderEntry extends OrderEntry {
  Sdk getJdk();

  String getJdkName();
}
