// Stand-in for the host platform's com.intellij.openapi.Disposable.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
