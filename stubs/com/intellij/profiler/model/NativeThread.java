// Stand-in for the profiler framework's com.intellij.profiler.model.NativeThread.
package com.intellij.profiler.model;

import java.util.Objects;

/** An operating system thread, by id and name. */
public class NativeThread extends ThreadInfo {
  private final String myId;
  private final String myName;

  public NativeThread(String id, String name) {
    myId = id;
    myName = name;
  }

  public String getId() {
    return myId;
  }

  @Override
  public String getName() {
    return myName + " (" + myId + ")";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NativeThread && ((NativeThread)o).myId.equals(myId) && Objects.equals(((NativeThread)o).myName, myName);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }
}
