// Stand-in for the host platform's com.intellij.platform.DirectoryProjectGeneratorBase.
package com.intellij.platform;

/** A project generator; subclasses make the files. */
public abstract class DirectoryProjectGeneratorBase<T> implements DirectoryProjectGenerator<T> {
  @Override
  public String toString() {
    return getName();
  }
}
