// Stand-in for the host platform's com.intellij.patterns.ObjectPattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** A pattern that accepts objects of a class that meet all of its conditions. */
public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myAcceptedClass;
  private final List<PatternCondition<? super T>> myConditions;

  protected ObjectPattern(Class<T> aClass) {
    this(aClass, new ArrayList<>());
  }

  private ObjectPattern(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
    myAcceptedClass = aClass;
    myConditions = conditions;
  }

  @Override
  public final boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myAcceptedClass.isInstance(o)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!((PatternCondition<Object>)condition).accepts(o, context)) return false;
    }
    return true;
  }

  /** This pattern with one more condition (patterns are built up by chained calls). */
  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    // In this stub the condition is added to this same pattern, which is then returned, so a base
    // pattern shared by two chains gains both chains' conditions; the platform instead leaves the
    // pattern unchanged and returns a new one.
    myConditions.add(condition);
    return (Self)this;
  }

  public Self and(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return pattern.accepts(t, context);
      }
    });
  }

  public Self andNot(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("andNot") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return !pattern.accepts(t, context);
      }
    });
  }

  public Self andOr(ElementPattern<?>... patterns) {
    return with(new PatternCondition<T>("andOr") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (ElementPattern<?> pattern : patterns) {
          if (pattern.accepts(t, context)) return true;
        }
        return false;
      }
    });
  }

  @SafeVarargs
  public final Self oneOf(T... values) {
    return with(new PatternCondition<T>("oneOf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (T value : values) {
          if (value.equals(t)) return true;
        }
        return false;
      }
    });
  }

  public Self equalTo(T value) {
    return with(new PatternCondition<T>("equalTo") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return value.equals(t);
      }
    });
  }

  public Self save(com.intellij.openapi.util.Key<? super T> key) {
    return with(new PatternCondition<T>("save") {
      @Override
      @SuppressWarnings("unchecked")
      public boolean accepts(T t, ProcessingContext context) {
        context.put((com.intellij.openapi.util.Key<T>)key, t);
        return true;
      }
    });
  }

  /** A pattern of any object of the class. */
  public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}
