/*
 * Resolves Java names written in Ruby code to Java packages or classes, and tests whether a class
 * lies under one of a few allowed root packages. The name-based lookup strips a leading "Java."
 * prefix, then tries a package before a class. The path-based lookup treats a one-segment path as
 * a short name that may have been imported. It consults the import index, then either a
 * project-scope check or the files required from the invoking file. Otherwise it falls back to
 * joining the path with dots.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyImportIndex;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.FileRequireCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.RubyProcessedFilesMap;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class JavaResolveUtil {
  private JavaResolveUtil() {
  }

  @NonNls
  public static final String[] TOP_LEVEL_JAVA_ALLOWED = new String[]{"java", "javax", "org", "com"};

  public static boolean isTopLevelPackageOk(@NotNull PsiPackage packaggge) {
    final String name = packaggge.getQualifiedName();

    for (String s : TOP_LEVEL_JAVA_ALLOWED) {
      // The length and dot check matches whole segments only: "org" and "org.foo" pass, while
      // "organic.foo" is rejected even though it starts with "org".
      if (name.startsWith(s) && (name.length() == s.length() || name.charAt(s.length()) == '.')) {
        return true;
      }
    }

    return false;
  }

  @Nullable
  public static PsiPackage getPsiPackage(@NotNull PsiClass psiClass) {
    PsiPackage result = null;

    final String fqn = psiClass.getQualifiedName();
    if (fqn != null) {
      // Example: "java.util.Map" gives the package name "java.util". A class with no dot in its
      // qualified name, or with no qualified name, yields null.
      final int dot = fqn.lastIndexOf('.');
      if (dot >= 0) {
        final String packageName = fqn.substring(0, dot);
        result = JavaPsiFacade.getInstance(psiClass.getProject()).findPackage(packageName);
      }
    }

    return result;
  }

  public static boolean isClassInsideTopLevelPackage(@NotNull PsiClass psiClass) {
    boolean result = false;
    final PsiPackage psiPackage = getPsiPackage(psiClass);
    if (psiPackage != null) {
      result = isTopLevelPackageOk(psiPackage);
    }

    return result;
  }

  private static String processName(String name) {
    // Example: "Java.java.util.List" becomes "java.util.List", and names without the prefix pass
    // through unchanged.
    if (StringUtil.startsWith(name, "Java.")) {
      return name.substring("Java".length() + 1);
    }
    return name;
  }

  @Nullable
  public static PsiElement getPsiElement(@NotNull Project project, @NotNull String fullName) {
    JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(project);
    String processedName = processName(fullName);
    // A package wins over a class with the same qualified name, and the class lookup searches the
    // project's whole scope, libraries included.
    final PsiPackage psiPackage = javaPsiFacade.findPackage(processedName);

    if (psiPackage != null) {
      return psiPackage;
    }
    else {
      return javaPsiFacade.findClass(processedName, GlobalSearchScope.allScope(project));
    }
  }

  @Nullable
  public static PsiElement getPsiElement(@NotNull Project project, @NotNull List<String> path, @Nullable PsiElement invocationPoint) {
    // Only a one-segment path is looked up in the import index, and longer paths go straight to
    // the dotted join at the end.
    if (path.size() == 1) {
      Collection<RPossibleCall> calls = JRubyImportIndex.find(project, path.get(0), GlobalSearchScope.allScope(project));
      // When the registry key is unset, this check treats it as true.
      if (Registry.is("ruby.disable.require.processing", true)) {
        // Picks any import whose first argument, joined with dots, resolves to a valid element
        // whose file lies in the project's all scope. That argument is then resolved a second time
        // for the return value.
        Optional<RPossibleCall> result = calls.stream().filter(it -> {
          List<FQN> args = it.getData();
          final PsiElement element = getPsiElement(project, StringUtil.join(args.get(0).asList(), "."));

          Boolean mapped = Optional.ofNullable(element).filter(PsiElement::isValid)
            .map(PsiElement::getContainingFile)
            .map(PsiFile::getVirtualFile)
            .map(file -> ProjectScope.getAllScope(project).contains(file)).orElse(false);
          return mapped;
        }).findAny();

        if (result.isPresent()) {
          List<FQN> args = result.get().getData();
          return getPsiElement(project, StringUtil.join(args.get(0).asList(), "."));
        }
      } else {
        // Without an invocation point there is no module and no require map, so any import that
        // resolves is accepted.
        Module module = invocationPoint != null ? ModuleUtilCore.findModuleForPsiElement(invocationPoint) : null;
        RFile invocationPointFile = invocationPoint != null ? RubyPsiUtil.getRFile(invocationPoint) : null;
        RubyProcessedFilesMap map = invocationPointFile != null ? FileRequireCache.getInstance(project)
          .getProcessedFilesMap(invocationPointFile) : null;

        for (RPossibleCall call : calls) {
          List<FQN> args = call.getData();
          final PsiElement element = getPsiElement(project, StringUtil.join(args.get(0).asList(), "."));
          // With a require map, the import call must also sit in a file processed from the
          // invoking file's requires.
          if (element != null && (map == null || RubyFQNUtil.isInProcessedFiles(project, call, module, map.getFiles()))) {
            return element;
          }
        }
      }
    }

    // Reached when the path has more than one segment or when no import matched.
    return getPsiElement(project, StringUtil.join(path, "."));
  }
}
