// Stand-in for the host platform's com.intellij.psi.tree.IElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * A token or node type. Every registered type gets a unique index, by which TokenSet keeps it.
 */
public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];

  private static final List<IElementType> ourRegistry = new ArrayList<>();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(String debugName, Language language) {
    this(debugName, language, true);
  }

  protected IElementType(String debugName, Language language, boolean register) {
    myDebugName = debugName;
    // A null language is kept as null here, so getLanguage can return null, unlike IntelliJ, which
    // stores Language.ANY in its place.
    myLanguage = language;
    if (register) {
      synchronized (ourRegistry) {
        if (ourRegistry.size() >= Short.MAX_VALUE) {
          throw new IllegalStateException("Too many element types registered");
        }
        myIndex = (short)ourRegistry.size();
        ourRegistry.add(this);
      }
    }
    else {
      myIndex = -1;
    }
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public final short getIndex() {
    return myIndex;
  }

  public String getDebugName() {
    return myDebugName;
  }

  public static IElementType find(short index) {
    synchronized (ourRegistry) {
      return index >= 0 && index < ourRegistry.size() ? ourRegistry.get(index) : null;
    }
  }

  static int getAllocatedTypesCount() {
    synchronized (ourRegistry) {
      return ourRegistry.size();
    }
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
