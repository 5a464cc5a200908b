// Stand-in for the host platform's com.intellij.openapi.util.UserDataHolderBase.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps user data in a map. */
public class UserDataHolderBase implements UserDataHolder {
  private Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  /** Data that goes with the holder when it is copied. */
  private Map<Key<?>, Object> myCopyableData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object old = myUserData.putIfAbsent(key, value);
    return old == null ? value : (T)old;
  }

  public <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    synchronized (myUserData) {
      if (getUserData(key) != oldValue) return false;
      putUserData(key, newValue);
      return true;
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    return (T)myCopyableData.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) myCopyableData.remove(key);
    else myCopyableData.put(key, value);
  }

  /** Gives a copy made by Object.clone maps of its own (with the same entries), so that it no longer shares its original's. */
  protected void unshareUserData() {
    myUserData = new ConcurrentHashMap<>(myUserData);
    myCopyableData = new ConcurrentHashMap<>(myCopyableData);
  }
}
