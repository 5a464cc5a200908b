package org.jetbrains.plugins.ruby.jruby.types;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The Ruby classes into which JRuby turns Java values as they cross into Ruby code: strings and
 * characters become String, whole numbers Integer, floating point numbers Float, big decimals
 * BigDecimal and void nil. Other Java types stay Java objects.
 */
public final class JRubyTypeConventions {
  /**
   * Filled once in the static block and only read after it.
   */
  @NonNls private static final Map<String, String> JAVA_TO_RUBY = new HashMap<>();

  static {
    put("String", "java.lang.String", "char", "java.lang.Character");
    // BigInteger joins the fixed-size whole numbers under Integer.
    put("Integer", "byte", "java.lang.Byte", "short", "java.lang.Short", "int", "java.lang.Integer", "long", "java.lang.Long",
        "java.math.BigInteger");
    put("Float", "float", "java.lang.Float", "double", "java.lang.Double");
    put("BigDecimal", "java.math.BigDecimal");
    put("NilClass", "void", "java.lang.Void");
  }

  private JRubyTypeConventions() {
  }

  /**
   * A Java type named twice keeps the Ruby type put last.
   */
  private static void put(String rubyType, String... javaTypes) {
    for (String javaType : javaTypes) {
      JAVA_TO_RUBY.put(javaType, rubyType);
    }
  }

  /**
   * The Ruby class for a Java type given by its canonical text, such as "int" or
   * "java.lang.String"; null when the value keeps its Java type.
   */
  public static @Nullable String getRubyType(@Nullable String javaType) {
    // Keys are exact texts, so types such as "int[]" or "java.util.List<String>" find no entry and
    // give null.
    return javaType == null ? null : JAVA_TO_RUBY.get(javaType);
  }
}
