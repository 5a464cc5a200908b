// Stand-in for the host platform's com.intellij.openapi.extensions.AbstractExtensionPointBean.
package com.intellij.openapi.extensions;

import standin.Host;

/** An extension bean that names classes of the plug-in, loaded and created on demand. */
public abstract class AbstractExtensionPointBean {
  @SuppressWarnings("unchecked")
  public final <T> Class<T> findClass(String className) throws ClassNotFoundException {
    return (Class<T>)Class.forName(className, true, getClass().getClassLoader());
  }

  @SuppressWarnings("unchecked")
  public final <T> Class<T> findExtensionClass(String className) {
    return (Class<T>)Host.load(className);
  }
}
