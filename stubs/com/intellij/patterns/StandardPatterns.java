// Stand-in for the host platform's com.intellij.patterns.StandardPatterns.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/** Patterns of any objects, and patterns joined by or, and, not. */
public class StandardPatterns {
  public static StringPattern string() {
    return new StringPattern();
  }

  public static ObjectPattern.Capture<Object> object() {
    return new ObjectPattern.Capture<>(Object.class);
  }

  public static <T> ObjectPattern.Capture<T> instanceOf(Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  @SafeVarargs
  public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
    return new ObjectPattern.Capture<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (pattern.accepts(o, context)) return true;
        }
        return false;
      }
    };
  }

  @SafeVarargs
  public static <E> ElementPattern<E> and(ElementPattern<? extends E>... patterns) {
    return new ObjectPattern.Capture<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (!pattern.accepts(o, context)) return false;
        }
        return true;
      }
    };
  }

  public static <E> ElementPattern<E> not(ElementPattern<E> pattern) {
    return new ObjectPattern.Capture<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return !pattern.accepts(o, context);
      }
    };
  }
}
