/*
 * Supplies synthetic symbols for the eight Java primitive type names, each with the empty type, no
 * parent and no children. getSymbols creates new instances on every call and returns them in a
 * read-only list.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class JavaPrimitiveTypeSymbol extends RTypedSyntheticSymbol {
  public JavaPrimitiveTypeSymbol(Project project, String name) {
    // With no parent and the empty type, the symbol carries only its name and its JAVA_PRIMITIVE
    // kind.
    super(project, name, JavaSymbolTypes.JAVA_PRIMITIVE, null, REmptyType.INSTANCE, Collections.emptyList());
  }

  public static List<? extends JavaPrimitiveTypeSymbol> getSymbols(Project project) {
    final List<JavaPrimitiveTypeSymbol> symbols = new ArrayList<>();

    symbols.add(new JavaPrimitiveTypeSymbol(project, "boolean"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "byte"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "short"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "int"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "long"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "float"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "double"));
    symbols.add(new JavaPrimitiveTypeSymbol(project, "char"));

    // Callers can't add or remove entries, and because each call allocates new symbols, the
    // instances from two calls are different objects.
    return Collections.unmodifiableList(symbols);
  }
}
