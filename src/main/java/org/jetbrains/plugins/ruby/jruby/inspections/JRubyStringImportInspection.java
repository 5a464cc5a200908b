/*
 * Reports a JRuby import call whose first argument is a string literal that fails the reference
 * check in `StringImportReferenceUtil`, and offers quick fixes that rewrite that literal. The
 * inspection only supplies its metadata and the visitor. The visitor filters calls by module, call
 * type and SDK, and picks fixes from the string's content. It then registers the problem on the
 * string itself. Each fix reads that string back from the problem descriptor and replaces it with
 * a new double-quoted literal built by `RubyElementFactory`.
 */
package org.jetbrains.plugins.ruby.jruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.codeInsight.references.StringImportReferenceUtil;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class JRubyStringImportInspection extends RubyInspection {
  @NonNls private static final String SHORT_NAME = "JRubyStringImportInspection"; //$NON-NLS-1$

  @NotNull
  @Nls
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.jruby.name");
  }

  @NotNull
  @Nls
  public String getDisplayName() {
    return RBundle.message("inspection.jruby.string.import.name");
  }

  @NotNull
  @NonNls
  public String getShortName() {
    return SHORT_NAME;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new JRubyStringImportVisitor(holder);
  }

  private static class JRubyStringImportVisitor extends RubyInspectionVisitor {
    JRubyStringImportVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    public void visitRCall(RCall rCall) {
      // Code outside any module has no SDK to check, so it is never inspected.
      final Module module = ModuleUtilCore.findModuleForPsiElement(rCall);
      if (module == null) {
        return;
      }

      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      final RubyCallType<?> type = rCall.getCallType();
      // Every JRuby import call type is checked whatever the SDK, except the plain `IMPORT_CALL`,
      // which is checked only when the module's SDK is a JRuby SDK.
      if (!JRubyCallTypeProvider.isJrubyImportCallType(type) ||
          (type == JRubyCallTypeProvider.IMPORT_CALL && !JRubySdkUtil.isJRubySDK(sdk))) {
        return;
      }

      final List<RPsiElement> arguments = rCall.getArguments();
      // Only the first argument is examined, and it must be a string literal; calls with no
      // arguments, or with a variable or expression first, are skipped.
      if (arguments.size() == 0 || !(arguments.get(0) instanceof RBaseString)) {
        return;
      }

      final RBaseString string = (RBaseString)arguments.get(0);
      final String content = string.getContent();
      // Fixes are chosen before the check and can both apply: for "Java::java.util.List" both the
      // colon and the Java-prefix fixes are offered.
      final List<LocalQuickFix> list = new ArrayList<LocalQuickFix>();
      if (content.contains("::")) {
        list.add(new JRubyStringImportColonFix());
      }

      if (StringUtil.startsWith(content, "Java")) {
        list.add(new JRubyStringImportJavaFix());
      }

      // The problem is registered only when the check fails; if neither content test matched, the
      // problem carries an empty fix array.
      if (!StringImportReferenceUtil.checkBaseString(string)) {
        registerProblem(string, RBundle.message("inspection.jruby.string.import.message"),
                        list.toArray(LocalQuickFix.EMPTY_ARRAY));
      }
    }

    /**
     * Replaces every "::" with "." and rewraps the result in double quotes, so "java::util::List"
     * becomes "java.util.List"; nothing changes if the generated text does not parse to a string
     * literal.
     */
    private static class JRubyStringImportColonFix extends RubyFix {
      protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
        final RBaseString element = (RBaseString)descriptor.getPsiElement();
        final RPsiElement generated =
          RubyElementFactory.createElementFromText(element, "\"" + element.getContent().replace("::", ".") + "\"");
        if (generated instanceof RBaseString) {
          element.replace(generated);
        }
      }

      @NotNull
      public String getFamilyName() {
        return RBundle.message("inspection.jruby.string.import.fix1");
      }
    }

    /**
     * Strips the leading "Java" and the separator after it: "Java::java.util.List" gives index 6
     * and "java.util.List", and "Java.lang" gives index 5 and "lang".
     */
    private static class JRubyStringImportJavaFix extends RubyFix {
      protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
        final RBaseString element = (RBaseString)descriptor.getPsiElement();
        final String content = element.getContent();
        final int symbolLen = "Java".length();
        int index = 0;
        // Both tests look at offset 4, just after "Java"; at most one can match because "::" and
        // "." differ in their first character.
        if (content.startsWith("::", symbolLen)) {
          index = symbolLen + 2;
        }

        if (content.startsWith(".", symbolLen)) {
          index = symbolLen + 1;
        }

        // If no separator follows "Java" (e.g. "JavaFoo"), the index stays 0 and the content is
        // kept whole, only re-quoted.
        final String replace = content.substring(index);
        final RPsiElement generated =
          RubyElementFactory.createElementFromText(element, "\"" + replace + "\"");
        if (generated instanceof RBaseString) {
          element.replace(generated);
        }
      }

      @NotNull
      public String getFamilyName() {
        return RBundle.message("inspection.jruby.string.import.fix2");
      }
    }
  }
}
