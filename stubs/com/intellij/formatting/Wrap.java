// Stand-in for the host platform's com.intellij.formatting.Wrap.
package com.intellij.formatting;

/** Whether a block may be moved to a new line when the line is too long. */
public class Wrap {
  private final WrapType myType;
  private final boolean myWrapFirstElement;

  private Wrap(WrapType type, boolean wrapFirstElement) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
  }

  public static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement);
  }

  /** A wrap from a code style setting's value (the {@link WrapType} in that order). */
  public static Wrap createWrap(int type, boolean wrapFirstElement) {
    WrapType wrapType = switch (type) {
      case 1 -> WrapType.NORMAL;
      case 2 -> WrapType.ALWAYS;
      // Chops down on 3 here, where the platform chops down on 4.
      case 3 -> WrapType.CHOP_DOWN_IF_LONG;
      default -> WrapType.NONE;
    };
    return new Wrap(wrapType, wrapFirstElement);
  }

  public WrapType getType() {
    return myType;
  }

  public boolean isWrapFirstElement() {
    return myWrapFirstElement;
  }
}
