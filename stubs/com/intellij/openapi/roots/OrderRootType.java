// Stand-in for the host platform's com.intellij.openapi.roots.OrderRootType.
package com.intellij.openapi.roots;

/** A kind of library or SDK root: classes, sources or documentation. */
public class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
  public static final OrderRootType SOURCES = new OrderRootType("SOURCES");
  public static final OrderRootType DOCUMENTATION = new OrderRootType("DOCUMENTATION");

  private final String myName;

  protected OrderRootType(String name) {
    myName = name;
  }

  public String name() {
    return myName;
  }

  /**
   * Always these three; the platform also lists types registered as extensions.
   */
  public static OrderRootType[] getAllTypes() {
    return new OrderRootType[]{CLASSES, SOURCES, DOCUMENTATION};
  }

  @Override
  public String toString() {
    return myName;
  }
}
