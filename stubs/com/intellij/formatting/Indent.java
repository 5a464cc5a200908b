// Stand-in for the host platform's com.intellij.formatting.Indent.
package com.intellij.formatting;

/** How far a block is indented from its parent block when it starts a line. */
public abstract class Indent {
  /** The kinds of indent. */
  public enum Type {
    NONE, NORMAL, CONTINUATION, CONTINUATION_WITHOUT_FIRST, SPACES, LABEL, OUTDENT_BLOCK
  }

  public abstract Type getType();

  public abstract boolean isAbsolute();

  public abstract boolean isRelativeToDirectParent();

  public abstract boolean isEnforceIndentToChildren();

  /** The number of spaces of a {@link Type#SPACES} indent. */
  public abstract int getSpaces();

  private static Indent create(Type type, int spaces, boolean absolute, boolean relative, boolean enforce) {
    return new Indent() {
      @Override
      public Type getType() {
        return type;
      }

      @Override
      public boolean isAbsolute() {
        return absolute;
      }

      @Override
      public boolean isRelativeToDirectParent() {
        return relative;
      }

      @Override
      public boolean isEnforceIndentToChildren() {
        return enforce;
      }

      @Override
      public int getSpaces() {
        return spaces;
      }

      @Override
      public String toString() {
        return type + (type == Type.SPACES ? "(" + spaces + ")" : "") + (absolute ? " absolute" : "");
      }
    };
  }

  private static final Indent NONE = create(Type.NONE, 0, false, false, false);
  private static final Indent ABSOLUTE_NONE = create(Type.NONE, 0, true, false, false);
  private static final Indent NORMAL = create(Type.NORMAL, 0, false, false, false);
  private static final Indent CONTINUATION = create(Type.CONTINUATION, 0, false, false, false);
  private static final Indent CONTINUATION_WITHOUT_FIRST = create(Type.CONTINUATION_WITHOUT_FIRST, 0, false, false, false);
  /**
   * No factory method returns this indent, so the LABEL type can only be reached through
   * getIndent, unlike the platform's Indent, which offers getLabelIndent.
   */
  private static final Indent LABEL = create(Type.LABEL, 0, false, false, false);

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getAbsoluteNoneIndent() {
    return ABSOLUTE_NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }

  public static Indent getNormalIndent(boolean relativeToDirectParent) {
    return create(Type.NORMAL, 0, false, relativeToDirectParent, false);
  }

  public static Indent getContinuationIndent() {
    return CONTINUATION;
  }

  public static Indent getContinuationIndent(boolean relativeToDirectParent) {
    return create(Type.CONTINUATION, 0, false, relativeToDirectParent, false);
  }

  public static Indent getContinuationWithoutFirstIndent() {
    return CONTINUATION_WITHOUT_FIRST;
  }

  public static Indent getContinuationWithoutFirstIndent(boolean relativeToDirectParent) {
    return create(Type.CONTINUATION_WITHOUT_FIRST, 0, false, relativeToDirectParent, false);
  }

  public static Indent getSpaceIndent(int spaces) {
    return create(Type.SPACES, spaces, false, false, false);
  }

  public static Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) {
    return create(Type.SPACES, spaces, false, relativeToDirectParent, false);
  }

  public static Indent getIndent(Type type, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return create(type, 0, false, relativeToDirectParent, enforceIndentToChildren);
  }

  public static Indent getIndent(Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return create(type, spaces, false, relativeToDirectParent, enforceIndentToChildren);
  }
}
