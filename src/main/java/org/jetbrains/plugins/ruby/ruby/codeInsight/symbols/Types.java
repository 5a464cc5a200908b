package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type.*;

/**
 * The sets of symbol kinds that lookups and filters use.
 */
public final class Types {
  /**
   * Order of the arguments is the iteration order of each set.
   */
  public static final TypeSet MODULE_OR_CLASS = new TypeSet(MODULE, CLASS);
  public static final TypeSet MODULE_OR_CLASS_OR_CONSTANT = new TypeSet(MODULE, CLASS, CONSTANT);
  public static final TypeSet MODULE_OR_CLASS_OR_FILE = new TypeSet(MODULE, CLASS, FILE);

  /**
   * METHODS and ATTR_METHODS must stay above METHODS_LIKE and FIELDS_OR_ATTRS, which are built
   * from them during class initialization.
   */
  public static final TypeSet METHODS = new TypeSet(INSTANCE_METHOD, CLASS_METHOD);
  public static final TypeSet ATTR_METHODS = new TypeSet(FIELD_READER, FIELD_WRITER, CLASS_FIELD_READER, CLASS_FIELD_WRITER);
  /**
   * Whatever can be called like a method: methods, aliases, attribute accessors and method_missing.
   */
  public static final TypeSet METHODS_LIKE = METHODS.union(ATTR_METHODS).union(new TypeSet(ALIAS, METHOD_MISSING));

  public static final TypeSet FIELDS = new TypeSet(INSTANCE_FIELD, CLASS_FIELD);
  /**
   * INSTANCE_FIELD, CLASS_FIELD, then the four accessor kinds, in that order.
   */
  public static final TypeSet FIELDS_OR_ATTRS = FIELDS.union(ATTR_METHODS);
  public static final TypeSet INSTANCE_FIELD_OR_ATTRS = new TypeSet(INSTANCE_FIELD, FIELD_READER, FIELD_WRITER);
  public static final TypeSet CLASS_FIELD_OR_ATTRS = new TypeSet(CLASS_FIELD, CLASS_FIELD_READER, CLASS_FIELD_WRITER);

  /**
   * Kinds reachable through an instance (obj.name) and through the class itself (Klass.name).
   */
  public static final TypeSet INSTANCE_CONTEXT_TYPES =
    new TypeSet(INSTANCE_METHOD, FIELD_READER, FIELD_WRITER, METHOD_MISSING, CALL_ACCESS, FIELD_WRITE_ACCESS);
  /**
   * Differs from INSTANCE_CONTEXT_TYPES only in the method and accessor kinds; METHOD_MISSING,
   * CALL_ACCESS and FIELD_WRITE_ACCESS are in both.
   */
  public static final TypeSet STATIC_CONTEXT_TYPES =
    new TypeSet(CLASS_METHOD, CLASS_FIELD_READER, CLASS_FIELD_WRITER, METHOD_MISSING, CALL_ACCESS, FIELD_WRITE_ACCESS);

  /**
   * What a name resolves to where no receiver or context is known.
   */
  public static final TypeSet EMPTY_CONTEXT_RESOLVE_TYPES = MODULE_OR_CLASS_OR_CONSTANT.union(METHODS_LIKE).union(GLOBAL_VARIABLE);

  /**
   * Holds constants only; not instantiable.
   */
  private Types() {
  }
}
