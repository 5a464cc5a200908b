/*
 * Maps method names between Java and Ruby spellings for JRuby. getRubyNames lists the Ruby aliases
 * of a Java method name, and getJavaNames returns a name together with its camel-case form. The
 * class only has static helpers and cannot be instantiated.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class JRubyNameConventions {
  private JRubyNameConventions() {
  }

  @NotNull
  public static Collection<String> getRubyNames(@NotNull String name) {
    List<String> result = new ArrayList<>();
    final String underscored = NamingConventions.toUnderscoreCase(name, false);
    // Aliases are added only when they differ from the input, so the input itself never appears; a
    // name that is already underscored and has no get or set prefix yields an empty collection.
    if (!underscored.equals(name)) {
      result.add(underscored);
    }
    String propName = null;
    // Accessor names also produce property aliases: "getFooBar" gives "fooBar", and "setFooBar"
    // gives the writer name "fooBar=".
    if (name.startsWith("get")) {
      propName = StringUtil.decapitalize(name.substring(3));
    }
    else if (name.startsWith("set")) {
      propName = StringUtil.decapitalize(name.substring(3)) + "=";
    }
    if (propName != null) {
      result.add(propName);
      final String propNameUnderscore = NamingConventions.toUnderscoreCase(propName, false);
      if (!propNameUnderscore.equals(propName)) {
        result.add(propNameUnderscore);
      }
    }
    return result;
  }

  @NotNull
  public static Collection<String> getJavaNames(@Nullable String name) {
    if (name == null) return Collections.emptyList();
    // Only underscored names get a camel-case alternative, and the original name stays first in
    // the returned list.
    if (NamingConventions.isInUnderscoredCase(name)) {
      final String newName = StringUtil.decapitalize(NamingConventions.toCamelCase(name));
      if (!name.equals(newName)) {
        return Arrays.asList(name, newName);
      }
    }
    return Collections.singleton(name);
  }
}
