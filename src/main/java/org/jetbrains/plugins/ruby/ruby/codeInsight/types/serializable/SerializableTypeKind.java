/*
 * Pairs each type kind with a fixed number. getOrder gives a kind's number, and valueOf(int) maps
 * it back.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

enum SerializableTypeKind {
  FULLY_QUALIFIED(1),
  QUALIFIED(2),
  UNION(3),
  COLLECTION(4),
  HASH(5),
  PROC(6),
  MODULE_OR_CLASS(7),
  MODULE(8),
  CLASS(9);

  private final int myOrder;

  SerializableTypeKind(final int order) {
    myOrder = order;
  }

  public int getOrder() {
    return myOrder;
  }

  /**
   * Every number from 1 to 9 maps to one kind. Any other number, such as 0 or 10, throws
   * IllegalArgumentException, so a new constant also needs a case here.
   */
  public static SerializableTypeKind valueOf(int order) {
    switch (order) {
      case 1:
        return FULLY_QUALIFIED;
      case 2:
        return QUALIFIED;
      case 3:
        return UNION;
      case 4:
        return COLLECTION;
      case 5:
        return HASH;
      case 6:
        return PROC;
      case 7:
        return MODULE_OR_CLASS;
      case 8:
        return MODULE;
      case 9:
        return CLASS;
      default:
        throw new IllegalArgumentException("Enum element not found:" + order);
    }
  }
}
