/*
 * Derives snake-case variable name candidates for an expression. They come first from the method
 * it calls, then from the last segment of its type's name, and each is expanded into shorter
 * suffixes. The name "value" is used when neither source gives any.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Suggests variable names for an expression: from the name of the method it calls (and the words
 * of that name), then from the class of its value, all in snake case.
 */
public final class NamesSuggestor {
  private static final String DEFAULT_NAME = "value";

  private NamesSuggestor() {
  }

  @NotNull
  public static String[] getSuggestedNames(@Nullable PsiElement expression) {
    // Insertion order is kept and duplicates are dropped, so names from the call come before names
    // from the type.
    Set<String> names = new LinkedHashSet<>();
    if (expression instanceof RPossibleCall) {
      String command = ((RPossibleCall)expression).getCommand();
      if (command != null) addNameAndSuffixes(names, toSnakeCase(command));
    }
    if (expression instanceof RExpression) {
      RType type = ((RExpression)expression).getType();
      String typeName = type.isTyped() ? type.getName() : null;
      if (typeName != null) {
        // Only the last segment of a namespaced type is used: "Foo::HTTPResponse" gives
        // "http_response" and "response".
        int separator = typeName.lastIndexOf("::");
        addNameAndSuffixes(names, toSnakeCase(separator >= 0 ? typeName.substring(separator + 2) : typeName));
      }
    }
    if (names.isEmpty()) names.add(DEFAULT_NAME);
    return names.toArray(new String[0]);
  }

  /**
   * get_user_name gives user_name, name; trailing ? and ! are dropped.
   */
  private static void addNameAndSuffixes(@NotNull Set<String> names, @NotNull String name) {
    String base = name.replaceAll("[?!=]+$", "");
    if (base.startsWith("get_") || base.startsWith("set_")) base = base.substring(4);
    if (!isIdentifier(base)) return;
    // Leading words are dropped one at a time: "user_name_list" gives "user_name_list",
    // "name_list" and "list".
    List<String> words = new ArrayList<>(List.of(base.split("_")));
    while (!words.isEmpty()) {
      String candidate = String.join("_", words);
      if (isIdentifier(candidate)) names.add(candidate);
      words.remove(0);
    }
  }

  private static boolean isIdentifier(@NotNull String name) {
    // A lone underscore is rejected, as are names that start with a digit or contain upper case.
    return name.matches("[a-z_][a-z0-9_]*") && !name.equals("_");
  }

  @NotNull
  static String toSnakeCase(@NotNull String name) {
    // The first replacement splits a lower-to-upper step and the second splits an acronym from the
    // following word. "HTTPServerError" becomes "HTTP_Server_Error", then "http_server_error".
    return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2").toLowerCase();
  }
}
