/*
 * Defines the symbol kinds used for Java elements seen from Ruby, plus two ready-made sets of them
 * for filtering.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;

public class JavaSymbolTypes {
  public static final Type JAVA_PACKAGE = new Type("JAVA_PACKAGE");
  /**
   * Only this kind overrides isClass to answer true.
   */
  public static final Type JAVA_CLASS = new Type("JAVA_CLASS") {
    public boolean isClass() {
      return true;
    }
  };
  public static final Type JAVA_METHOD = new Type("JAVA_METHOD");
  public static final Type JAVA_FIELD = new Type("JAVA_FIELD");
  public static final Type JAVA_CLASS_TYPE = new Type("JAVA_CLASS_TYPE");
  public static final Type JAVA_PRIMITIVE = new Type("JAVA_PRIMITIVE");

  public static final TypeSet JAVA_CLASS_OR_PACKAGE = new TypeSet(JAVA_CLASS, JAVA_PACKAGE);

  /**
   * JAVA_PRIMITIVE is not part of this set.
   */
  public static final TypeSet ALL_JAVA_TYPES = new TypeSet(JAVA_PACKAGE, JAVA_CLASS, JAVA_FIELD, JAVA_METHOD, JAVA_CLASS_TYPE);

  private JavaSymbolTypes() {
  }

}
