// Stand-in for the host platform's com.intellij.patterns.TreeElementPattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/** A pattern with conditions on an element's parents and children. */
public abstract class TreeElementPattern<ParentType, T extends ParentType, Self extends TreeElementPattern<ParentType, T, Self>>
  extends ObjectPattern<T, Self> {
  protected TreeElementPattern(Class<T> aClass) {
    super(aClass);
  }

  protected abstract ParentType getParent(ParentType t);

  protected abstract ParentType[] getChildren(ParentType t);

  public Self withParent(Class<? extends ParentType> type) {
    return withSuperParent(1, type);
  }

  public Self withParent(ElementPattern<? extends ParentType> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withSuperParent(int level, Class<? extends ParentType> aClass) {
    return withSuperParent(level, new Capture<>(aClass));
  }

  /** The ancestor that many levels up meets the pattern. */
  public Self withSuperParent(int level, ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        ParentType parent = t;
        for (int i = 0; i < level && parent != null; i++) parent = getParent(parent);
        return parent != null && pattern.accepts(parent, context);
      }
    });
  }

  public Self inside(Class<? extends ParentType> aClass) {
    return inside(new Capture<>(aClass));
  }

  /** Some ancestor (or the element itself) meets the pattern. */
  public Self inside(ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (ParentType e = t; e != null; e = getParent(e)) {
          if (pattern.accepts(e, context)) return true;
        }
        return false;
      }
    });
  }

  public Self withChild(ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("withChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (ParentType child : getChildren(t)) {
          if (pattern.accepts(child, context)) return true;
        }
        return false;
      }
    });
  }

  public Self withFirstChild(ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("withFirstChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        ParentType[] children = getChildren(t);
        return children.length > 0 && pattern.accepts(children[0], context);
      }
    });
  }

  public Self withLastChild(ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("withLastChild") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        ParentType[] children = getChildren(t);
        return children.length > 0 && pattern.accepts(children[children.length - 1], context);
      }
    });
  }
}
