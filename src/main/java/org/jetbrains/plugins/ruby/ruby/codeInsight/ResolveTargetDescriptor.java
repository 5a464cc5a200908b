package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Where a dynamically added method should lead: the qualified name of the method that defines it.
 */
public class ResolveTargetDescriptor {
  @NotNull
  private final String myQualifiedName;

  public ResolveTargetDescriptor(@NonNls @NotNull String qualifiedName) {
    myQualifiedName = qualifiedName;
  }

  @NotNull
  public String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public String toString() {
    // Prints as the bare qualified name, with nothing added.
    return myQualifiedName;
  }
}
