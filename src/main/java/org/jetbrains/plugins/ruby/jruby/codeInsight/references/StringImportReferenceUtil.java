/*
 * Supports a JRuby import intention that works on a string literal naming a Java class or package.
 * isIntentionAvailable finds the string literal at the caret and hands it to checkBaseString. That
 * check accepts it only when checkStringContent allows its text and the string is the first
 * argument of a JRuby import call whose right-hand reference resolves to a Java class or package.
 * processImportString and getParts split the dotted name. createCamelSnakeStringReference rebuilds
 * the name as a "Java::" constant path, and createReference parses such text back into a
 * reference.
 */
package org.jetbrains.plugins.ruby.jruby.codeInsight.references;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PairProcessor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class StringImportReferenceUtil {

  @Nullable
  public static RReference createReference(PsiElement context, String text) {
    // Yields null whenever the parsed text is not a plain reference expression, such as a call or
    // a literal.
    RExpression expression = RubyElementFactory.createExpressionFromText(context, text);
    return (expression instanceof RReference ? (RReference)expression : null);
  }

  public static void processImportString(@NotNull String str, @NotNull PairProcessor<? super String, ? super String> processor) {
    // String.split drops trailing empty parts but keeps inner ones, so "a..b" gives "a", "" and
    // "b".
    String[] javaPackages = str.split("\\.");
    StringBuilder parentPackage = new StringBuilder();
    // Each part goes to the processor with the dotted prefix built so far. For "java.util.List"
    // the pairs are ("", "java"), ("java", "util") and ("java.util", "List"). The dot is added
    // only from the second part on, so the prefix never starts with one. The processor's return
    // value is ignored, so every part is visited.
    for (int j = 1; j <= javaPackages.length; j++) {
      processor.process(parentPackage.toString(), javaPackages[j - 1]);
      if (j != 1) {
        parentPackage.append(".");
      }
      parentPackage.append(javaPackages[j - 1]);
    }
  }

  @NotNull
  public static List<String> getParts(@NotNull String str) {
    return Arrays.asList(str.split("\\."));
  }

  public static boolean checkStringContent(@NotNull String str) {
    // Rejects text that already holds a Ruby "::" path or any colon, text that starts with "Java",
    // and text ending in a dot.
    return !str.contains(":") && !StringUtil.startsWith(str, "Java") && !str.endsWith(".") && !str.endsWith("::");
  }

  public static boolean isIntentionAvailable(Editor editor, PsiFile file) {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    RBaseString baseString = PsiTreeUtil.getParentOfType(element, RBaseString.class);
    return checkBaseString(baseString);
  }

  public static boolean checkBaseString(@Nullable RBaseString baseString) {
    if (baseString == null) return false;

    final String content = baseString.getContent();
    if (content == null || !StringImportReferenceUtil.checkStringContent(content)) {
      return false;
    }

    // Uses the nearest enclosing call, so a string nested in an inner call is judged against that
    // inner call.
    final RCall rCall = PsiTreeUtil.getParentOfType(baseString, RCall.class);
    if (rCall == null || !JRubyCallTypeProvider.isJrubyImportCallType(rCall.getCallType())) {
      return false;
    }

    final List<RPsiElement> arguments = rCall.getArguments();
    PsiReference reference = RReferenceNavigator.getRightPsiReference(rCall);
    PsiElement resolvedElement = reference != null ? reference.resolve() : null;
    // Compares by identity, so the literal must itself be the first argument rather than part of a
    // larger first-argument expression.
    return (resolvedElement instanceof PsiClass || resolvedElement instanceof PsiPackage) &&
           arguments.size() > 0 && baseString == arguments.get(0);
  }

  @NotNull
  public static String createCamelSnakeStringReference(String str) {
    List<String> importPackages = StringImportReferenceUtil.getParts(str);
    int size = importPackages.size();
    StringBuilder replacementText = new StringBuilder();
    replacementText.append("Java").append("::");
    // Every part except the last is passed through NamingConventions.toCamelCase and appended with
    // no separator between parts. For "java.util.List" the result is "Java::", then the converted
    // "java" and "util", then "::List".
    for (int i = 0; i < size - 1; i++)
      replacementText.append(NamingConventions.toCamelCase(importPackages.get(i)));
    // The last part, normally the class name, is appended unchanged.
    replacementText.append("::").append(importPackages.get(size - 1));
    return replacementText.toString();
  }
}
