// Stand-in for the host platform's com.intellij.openapi.components.Storage.
package com.intellij.openapi.components;

public interface Storage<T> {
}
