package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The kind of a symbol: class, module, method, field, variable and so on. Plug-ins add their own
 * kinds by creating further instances; two kinds are the same when they are the same object.
 */
public class Type {
  public static final Type FILE = new Type("FILE");
  /**
   * An anonymous subclass, so among these constants isClass is true only for CLASS. Other kinds
   * need their own override.
   */
  public static final Type CLASS = new Type("CLASS") {
    @Override
    public boolean isClass() {
      return true;
    }
  };
  public static final Type MODULE = new Type("MODULE");
  public static final Type CONSTANT = new Type("CONSTANT");
  public static final Type INSTANCE_METHOD = new Type("INSTANCE_METHOD");
  public static final Type CLASS_METHOD = new Type("CLASS_METHOD");
  public static final Type ALIAS = new Type("ALIAS");
  public static final Type METHOD_MISSING = new Type("METHOD_MISSING");
  public static final Type FIELD_READER = new Type("FIELD_READER");
  public static final Type FIELD_WRITER = new Type("FIELD_WRITER");
  public static final Type CLASS_FIELD_READER = new Type("CLASS_FIELD_READER");
  public static final Type CLASS_FIELD_WRITER = new Type("CLASS_FIELD_WRITER");
  public static final Type INSTANCE_FIELD = new Type("INSTANCE_FIELD");
  public static final Type CLASS_FIELD = new Type("CLASS_FIELD");
  public static final Type GLOBAL_VARIABLE = new Type("GLOBAL_VARIABLE");
  public static final Type LOCAL_VARIABLE = new Type("LOCAL_VARIABLE");
  public static final Type METHOD_PARAMETER = new Type("METHOD_PARAMETER");
  /**
   * Members that duck typing adds to a value's type from its uses: a call, an attribute write or
   * a constant read through it.
   */
  public static final Type CALL_ACCESS = new Type("CALL_ACCESS");
  public static final Type FIELD_WRITE_ACCESS = new Type("FIELD_WRITE_ACCESS");
  public static final Type CONSTANT_ACCESS = new Type("CONSTANT_ACCESS");
  /**
   * A target found by text only, when real resolve gives nothing.
   */
  public static final Type TEXT_RESOLVE = new Type("TEXT_RESOLVE");

  @NotNull
  private final String myName;

  /**
   * Names need not be unique. With no equals override, two instances with the same name are still
   * different kinds.
   */
  public Type(@NonNls @NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * The name for people: "instance method" for INSTANCE_METHOD.
   */
  @NotNull
  public String getPresentableName() {
    // Only lowercases and turns underscores into spaces. Other characters of a plug-in's name are
    // kept.
    return StringUtil.toLowerCase(myName).replace('_', ' ');
  }

  public boolean isClass() {
    return false;
  }

  @NotNull
  public TypeSet asSet() {
    // Each call builds a new set holding only this kind.
    return new TypeSet(this);
  }

  @Override
  public String toString() {
    return myName;
  }
}
