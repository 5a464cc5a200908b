// Stand-in for the host platform's com.intellij.openapi.actionSystem.DataProvider.
package com.intellij.openapi.actionSystem;

/** A component or object that answers data ids for the contexts built over it. */
public interface DataProvider {
  Object getData(String dataId);
}
