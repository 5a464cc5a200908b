/*
 * Reads a Compass configuration file by running a Ruby PSI interpreter over it and collecting the
 * Sass import paths it declares. Each `add_import_path` call adds its first argument when that
 * argument is a string literal. An assignment to `additional_import_paths` replaces the extra list
 * with the string literals in its array. Every path is normalized against `importPathsRoot`, and
 * the `add_import_path` entries come before the additional ones in the resulting config.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfig;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfigParser;

public class CompassConfigParserRM extends CompassConfigParser {
  @NotNull
  @Override
  public CompassConfig parse(@NotNull final VirtualFile file, @NotNull final String importPathsRoot, @Nullable final PsiManager psiManager) {
    // All PSI access happens inside one read action, so the file's tree can be read while other
    // code is changing it.
    final CompassConfig result = ReadAction.compute(new ThrowableComputable<CompassConfig, RuntimeException>() {
      @Override
      public CompassConfig compute() {
        // Without a `PsiManager` there is no way to get the file's PSI, so the empty config is
        // returned below.
        final PsiFile psiFile = psiManager != null ? psiManager.findFile(file) : null;
        if (psiFile != null) {
          final List<String> importPaths = new ArrayList<String>();
          final List<String> additionalImportPaths = new ArrayList<String>();
          RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
          interpreter.interpret(psiFile, new PsiCallable() {
            @Override
            public void processCall(@NotNull final RCallArguments arguments) {
              final String cmdName = arguments.getCommand();
              // This command name must match exactly, while `additional_import_paths` below is
              // matched ignoring case.
              if ("add_import_path".equals(cmdName)) {
                final RPsiElement firstArgument = ContainerUtil.getFirstItem(arguments.getArguments());
                // Arguments that are not plain string literals are skipped, and so are calls with
                // no arguments.
                if (firstArgument instanceof RStringLiteral) {
                  final String path = normalizePath(((RStringLiteral)firstArgument).getContent(), importPathsRoot);
                  importPaths.add(path);
                }
              }
              else if ("additional_import_paths".equalsIgnoreCase(cmdName)) {
                // This branch only acts when the call element is the left side of an assignment,
                // so a bare read of `additional_import_paths` adds nothing.
                final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(arguments.getCallElement());
                if (assignment != null) {
                  // Clearing means the last assignment wins: assigning `['a']` and then `['b']`
                  // leaves only `b`.
                  additionalImportPaths.clear();
                  final RPsiElement value = assignment.getValue();
                  if (value instanceof RArray) {
                    for (RPsiElement element : ((RArray)value).getElements()) {
                      if (element instanceof RStringLiteral) {
                        additionalImportPaths.add(normalizePath(((RStringLiteral)element).getContent(), importPathsRoot));
                      }
                    }
                  }
                }
              }
            }
          });

          // Paths from `add_import_path`, such as `x` and `y`, come first, then the additional
          // paths: the config holds `x`, `y`, `b`.
          importPaths.addAll(additionalImportPaths);
          return new CompassConfig(importPaths);
        }
        else {
          return CompassConfig.EMPTY_COMPASS_CONFIG;
        }
      }
    });

    return result;
  }
}
