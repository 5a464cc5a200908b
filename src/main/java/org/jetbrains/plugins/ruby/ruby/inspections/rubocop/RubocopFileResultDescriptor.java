/*
 * Holds one file's RuboCop result together with a gem execution context and a map from RuboCop
 * severity names to platform severity names. annotateOffenses hands the file's offenses to the
 * annotation holder, passing a mapper that resolves each RuboCop severity through the map and the
 * project's severity registrar.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;

public class RubocopFileResultDescriptor {
  private static final Logger LOG = Logger.getInstance(RubocopFileResultDescriptor.class);
  @NotNull
  private final RubocopResponse.File myFile;
  @NotNull
  private final RubyGemExecutionContext myContext;
  @NotNull
  private final Map<String, String> mySeveritiesMap;

  public RubocopFileResultDescriptor(@NotNull RubocopResponse.File file,
                                     @NotNull RubyGemExecutionContext context,
                                     @NotNull Map<String, String> severitiesMap) {
    myFile = file;
    // Keeps its own RubyGemExecutionContext instance built from the given one; the severities map
    // below is stored as passed.
    myContext = new RubyGemExecutionContext(context);
    mySeveritiesMap = severitiesMap;
  }

  public void annotateOffenses(@NotNull PsiFile psiFile, @NotNull AnnotationHolder holder) {
    myFile.annotateOffenses(psiFile, holder, myContext, createSeverityMapper(psiFile));
  }

  @NotNull
  private Function<String, HighlightSeverity> createSeverityMapper(@NotNull PsiFile psiFile) {
    final SeverityRegistrar severityRegistrar = SeverityRegistrar.getSeverityRegistrar(psiFile.getProject());

    // Resolves in two steps. For example, with "warning" mapped to "WEAK WARNING" the registrar
    // looks up that name. A missing or empty mapping falls back to INFORMATION, and a name the
    // registrar does not know falls back to ERROR, each with a logged warning.
    return rubocopSeverityName -> {
      final String platformSeverityName = mySeveritiesMap.get(rubocopSeverityName);

      if (StringUtil.isEmpty(platformSeverityName)) {
        LOG.warn("Unable to map rubocop's severity: " + rubocopSeverityName + " while processing " + PsiUtilCore.getVirtualFile(psiFile));
        return HighlightSeverity.INFORMATION;
      }

      final HighlightSeverity severity = severityRegistrar.getSeverity(platformSeverityName);
      if (severity == null) {
        LOG.warn("Unable to find severity by name: " + platformSeverityName + " mapped from rubocop's " + rubocopSeverityName);
        return HighlightSeverity.ERROR;
      }

      return severity;
    };
  }

  /**
   * Returns the raw offenses list of the wrapped file, which may be null.
   */
  @Nullable
  public List<?> getOffenses() {
    return myFile.offenses;
  }
}
