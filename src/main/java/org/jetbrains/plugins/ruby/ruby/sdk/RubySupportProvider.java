package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the Ruby SDK behind an order entry that is not a plain SDK entry (such as a facet's).
 */
public abstract class RubySupportProvider {
  /**
   * Implementations register under this extension point id.
   */
  public static final ExtensionPointName<RubySupportProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rubySupportProvider");

  /**
   * Null when the entry does not lead to a Ruby SDK this provider knows.
   */
  @Nullable
  public abstract Sdk findRubySdkFromOrderEntry(@NotNull OrderEntry orderEntry);
}
