// Stand-in for the host platform's com.intellij.openapi.actionSystem.impl.SimpleDataContext.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

/** A context over a map of data ids, asking a parent context for the rest. */
public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> myData;
  private final DataContext myParent;

  private SimpleDataContext(Map<String, Object> data, DataContext parent) {
    myData = new HashMap<>(data);
    myParent = parent;
  }

  public static DataContext getSimpleContext(String dataId, Object data, DataContext parent) {
    Map<String, Object> map = new HashMap<>();
    map.put(dataId, data);
    return new SimpleDataContext(map, parent);
  }

  public static DataContext getSimpleContext(String dataId, Object data) {
    return getSimpleContext(dataId, data, null);
  }

  public static DataContext getSimpleContext(Map<String, Object> dataId2data, DataContext parent) {
    return new SimpleDataContext(dataId2data, parent);
  }

  public static DataContext getProjectContext(Project project) {
    return getSimpleContext(CommonDataKeys.PROJECT.getName(), project);
  }

  @Override
  public Object getData(String dataId) {
    if (myData.containsKey(dataId)) return myData.get(dataId);
    return myParent == null ? null : myParent.getData(dataId);
  }
}
