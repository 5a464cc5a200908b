// Stand-in for the host platform's com.intellij.openapi.extensions.ExtensionPointName.
package com.intellij.openapi.extensions;

import standin.Host;

import java.util.List;

/** An extension point by name; its extensions come from the plug-in's descriptor, created once. */
public class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return myName;
  }

  public List<T> getExtensionList() {
    return Host.get().extensions(myName);
  }

  public T[] getExtensions() {
    return Host.get().extensionArray(myName);
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
