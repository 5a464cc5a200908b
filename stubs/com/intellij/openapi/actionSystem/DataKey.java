// Stand-in for the host platform's com.intellij.openapi.actionSystem.DataKey.
package com.intellij.openapi.actionSystem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** A typed name for a piece of data in a {@link DataContext}; one key per name. */
public final class DataKey<T> {
  private static final ConcurrentMap<String, DataKey<?>> ourKeys = new ConcurrentHashMap<>();

  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) {
    return (DataKey<T>)ourKeys.computeIfAbsent(name, DataKey::new);
  }

  public String getName() {
    return myName;
  }

  public boolean is(String dataId) {
    return myName.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return dataContext == null ? null : (T)dataContext.getData(myName);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataProvider dataProvider) {
    return dataProvider == null ? null : (T)dataProvider.getData(myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
