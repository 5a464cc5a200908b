// Stand-in for the host platform's com.intellij.util.ui.update.Update.
package com.intellij.util.ui.update;

import java.util.Arrays;
import java.util.Objects;

/** A piece of work queued for later; updates with equal identities merge into the last one queued. */
public abstract class Update implements Runnable, Comparable<Update> {
  private final Object[] myEqualityObjects;
  private final int myPriority;
  private boolean myProcessed;

  public Update(Object identity) {
    this(identity, 999);
  }

  public Update(Object identity, int priority) {
    myEqualityObjects = new Object[]{identity};
    myPriority = priority;
  }

  public static Update create(Object identity, Runnable runnable) {
    return new Update(identity) {
      @Override
      public void run() {
        runnable.run();
      }
    };
  }

  public Object[] getEqualityObjects() {
    return myEqualityObjects;
  }

  public int getPriority() {
    return myPriority;
  }

  public void setProcessed() {
    myProcessed = true;
  }

  public boolean canEat(Update update) {
    return false;
  }

  @Override
  public int compareTo(Update o) {
    return Integer.compare(myPriority, o.myPriority);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Update && Arrays.equals(myEqualityObjects, ((Update)o).myEqualityObjects);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEqualityObjects);
  }
}
