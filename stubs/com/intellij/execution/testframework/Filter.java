// Stand-in for the host platform's com.intellij.execution.testframework.Filter.
package com.intellij.execution.testframework;

import java.util.ArrayList;
import java.util.List;

/** Picks test tree nodes. */
public abstract class Filter<T extends AbstractTestProxy> {
  public abstract boolean shouldAccept(T test);

  public static final Filter NO_FILTER = new Filter() {
    @Override
    public boolean shouldAccept(AbstractTestProxy test) {
      return true;
    }
  };

  public static final Filter DEFECT = new Filter() {
    @Override
    public boolean shouldAccept(AbstractTestProxy test) {
      return test.isDefect();
    }
  };

  public static final Filter LEAF = new Filter() {
    @Override
    public boolean shouldAccept(AbstractTestProxy test) {
      return test.isLeaf();
    }
  };

  public static final Filter FAILED_OR_INTERRUPTED = DEFECT;

  @SuppressWarnings("unchecked")
  public List<T> select(List<? extends AbstractTestProxy> tests) {
    List<T> result = new ArrayList<>();
    for (AbstractTestProxy test : tests) {
      if (shouldAccept((T)test)) result.add((T)test);
    }
    return result;
  }

  public Filter<T> not() {
    Filter<T> self = this;
    return new Filter<T>() {
      @Override
      public boolean shouldAccept(T test) {
        return !self.shouldAccept(test);
      }
    };
  }

  @SuppressWarnings("unchecked")
  public Filter<T> and(Filter filter) {
    Filter<T> self = this;
    return new Filter<T>() {
      @Override
      public boolean shouldAccept(T test) {
        return self.shouldAccept(test) && filter.shouldAccept(test);
      }
    };
  }

  @SuppressWarnings("unchecked")
  public Filter<T> or(Filter filter) {
    Filter<T> self = this;
    return new Filter<T>() {
      @Override
      public boolean shouldAccept(T test) {
        return self.shouldAccept(test) || filter.shouldAccept(test);
      }
    };
  }
}
