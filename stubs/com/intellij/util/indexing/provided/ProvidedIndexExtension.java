// Stand-in for the host platform's com.intellij.util.indexing.provided.ProvidedIndexExtension.
package com.intellij.util.indexing.provided;

import com.intellij.openapi.diagnostic.Logger;

/** Indexes shipped prebuilt with a plug-in; the stand-in builds every index itself, so only the logger is used. */
public interface ProvidedIndexExtension {
  Logger LOG = Logger.getInstance(ProvidedIndexExtension.class);
}
