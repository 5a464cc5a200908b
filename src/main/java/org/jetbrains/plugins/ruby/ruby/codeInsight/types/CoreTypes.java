/*
 * Names of core Ruby types as string constants, so type-inference code can refer to them without
 * repeating literals. Interface fields are implicitly public static final. A field named String
 * does not hide the type java.lang.String in its own declaration, because Java looks up type names
 * and field names separately. Numbers groups numeric type names and Strings groups string-like
 * ones.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NonNls;

public interface CoreTypes {

  @NonNls String Kernel = "Kernel";
  @NonNls String BasicObject = "BasicObject";
  @NonNls String Object = "Object";
  @NonNls String Class = "Class";
  @NonNls String Module = "Module";
  @NonNls String Proc = "Proc";
  @NonNls String Exception = "Exception";
  @NonNls String Integer = "Integer";
  @NonNls String Numeric = "Numeric";
  @NonNls String Fixnum = "Fixnum";
  @NonNls String Float = "Float";
  @NonNls String Bignum = "Bignum";
  @NonNls String Bigdecimal = "BigDecimal";
  @NonNls String Rational = "Rational";
  @NonNls String Complex = "Complex";
  @NonNls String String = "String";
  @NonNls String Regexp = "Regexp";
  @NonNls String Words = "Words";
  @NonNls String Array = "Array";
  @NonNls String Range = "Range";
  @NonNls String Hash = "Hash";
  @NonNls String Symbol = "Symbol";
  @NonNls String IO = "IO";
  @NonNls String Struct = "Struct";
  @NonNls String Set = "Set";
  @NonNls String FalseClass = "FalseClass";
  @NonNls String NilClass = "NilClass";
  @NonNls String TrueClass = "TrueClass";
  @NonNls String Time = "Time";
  @NonNls String Enumerable = "Enumerable";
  @NonNls String Enumerator = "Enumerator";
  @NonNls String Boolean = "Boolean";

  /**
   * Arrays are shared and mutable; changing an element affects every user.
   */
  @NonNls String[] Numbers = new String[]{Numeric, Integer, Fixnum, Float, Bignum};
  @NonNls String[] Strings = new String[]{String, Regexp, Words};

}
