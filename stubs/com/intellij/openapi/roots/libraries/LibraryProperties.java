// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryProperties.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.components.PersistentStateComponent;

/** A library kind's own settings, kept with each library of that kind. */
public abstract class LibraryProperties<T> implements PersistentStateComponent<T> {
}
