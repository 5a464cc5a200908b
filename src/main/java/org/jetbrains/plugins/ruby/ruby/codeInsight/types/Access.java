package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

/**
 * Bit mask of what a lookup may see: instance members, class members, or both.
 */
public enum Access {

  INSTANCE(0x01),
  CLASS(0x02),
  BOTH(0x03);

  private final byte myMask;

  Access(int mask) {
    myMask = (byte)mask;
  }

  public Access and(Access access) {
    return byMask(myMask & access.myMask);
  }

  public Access or(Access access) {
    return byMask(myMask | access.myMask);
  }

  public boolean acceptInstance() {
    return (myMask & INSTANCE.myMask) != 0;
  }

  public boolean acceptClass() {
    return (myMask & CLASS.myMask) != 0;
  }

  
  public int getMask() {
    return myMask;
  }

  /**
   * Only the masks of the constants, 0x01, 0x02 and 0x03, map to a value; any other mask, including
   * 0, throws IllegalArgumentException.
   */
  public static Access byMask(int mask) {
    switch (mask) {
      case 0x01:
        return INSTANCE;
      case 0x02:
        return CLASS;
      case 0x03:
        return BOTH;
      default:
        throw new IllegalArgumentException("Illegal access mask");
    }
  }

}
