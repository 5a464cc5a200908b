/*
 * Describes a step's multiline argument: its Type gives the block argument name, text or table,
 * while the presentable name, returned by toString, labels tables in a generated snippet comment.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

public class MultilineArgClassStub {
  private final Type myType;
  private final String myPresentableName;

  public MultilineArgClassStub(Type type, String presentableName) {
    myType = type;
    myPresentableName = presentableName;
  }

  @Override
  public String toString() {
    return myPresentableName;
  }

  public String defaultArgName() {
    return myType.getPresentableName();
  }

  public boolean isTable() {
    return myType == Type.TABLE;
  }

  enum Type {
    TEXT("text"), TABLE("table");
    private final String myPresentableName;

    Type(String presentableName) {
      myPresentableName = presentableName;
    }

    public String getPresentableName() {
      return myPresentableName;
    }
  }
}
