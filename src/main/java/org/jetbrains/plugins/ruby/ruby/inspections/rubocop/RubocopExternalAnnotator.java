/*
 * Runs RuboCop on a Ruby file through the platform's external-annotator phases.
 * collectInformation, under read access, drops disposed projects, disabled inspections and files
 * that are not local single-PSI Ruby files with a Ruby SDK, and passes the missing-gem case to the
 * linter model. doAnnotate starts RuboCop, pipes the captured source bytes to its stdin and wraps
 * the first reported file with the inspection's severity map. apply turns that result into
 * annotations and records automatic-check feature usage.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubocopExternalAnnotator
        extends ExternalAnnotator<RubocopInitialInformation, RubocopFileResultDescriptor> {

  /**
   * Shared stateless instance; the class keeps no per-file fields, so one object can serve every
   * file.
   */
  public static final RubocopExternalAnnotator INSTANCE = new RubocopExternalAnnotator();

  /**
   * Reported to the feature usage tracker each time apply annotates a file.
   */
  public static final String FEATURE_RUBOCOP_AUTO_CHECK = "ruby.rubocop.check.background";
  public static final String FEATURE_RUBOCOP_MANUAL_CHECK = "ruby.rubocop.check.manual";

  private static final Logger LOG = Logger.getInstance(RubocopExternalAnnotator.class);

  @Override
  @Nullable
  public RubocopInitialInformation collectInformation(@NotNull final PsiFile psiFile) {
    // Precondition: the caller must hold read access, because the PSI file and its view provider
    // are read below; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final Project project = psiFile.getProject();

    if (project.isDisposed()) {
      LOG.debug("Project is disposed");
      return null;
    }
    if (!RubocopInspection.isEnabled(project)) {
      LOG.debug("Rubocop inspection disabled in " + project.getName());
      return null;
    }
    // Null here means the file is not eligible, so no annotation pass runs.
    final RubocopInitialInformation initialInformation = calcInitialInformation(psiFile);
    if (initialInformation == null) {
      return null;
    }
    final RubyGemExecutionContext gemExecutionContext = initialInformation.getGemExecutionContext();
    if (gemExecutionContext != null) {
      return initialInformation;
    }

    // Reached only when an SDK was found but no gem execution context exists; the model handles
    // the missing gem and null skips annotation.
    final RubocopLinterModel myModel = RubocopLinterModel.getModel(project);
    myModel.handleMissingGem(initialInformation);
    return null;
  }

  @Override
  @Nullable
  public RubocopFileResultDescriptor doAnnotate(final RubocopInitialInformation initialInformation) {
    // just compute the response here, annotations will be created by #apply()

    if (!initialInformation.isValid()) {
      return null;
    }

    final RubyGemExecutionContext gemExecutionContext = initialInformation.getGemExecutionContext();
    if (gemExecutionContext == null) {
      return null;
    }

    final RubocopResponse response =
            RubocopResponse.computeWithArguments(gemExecutionContext, new ProcessAdapter() {
              @Override
              public void startNotified(@NotNull final ProcessEvent event) {
                // Try-with-resources closes stdin after writing, which ends RuboCop's input; the
                // captured bytes are linted rather than the file on disk.
                try (final OutputStream stdin = event.getProcessHandler().getProcessInput()) {
                  if (stdin != null) {
                    stdin.write(initialInformation.getSourceFileBytes());
                  }
                } catch (IOException e) {
                  // A write failure is only logged, and the response below still decides the
                  // outcome.
                  LOG.warn(e);
                }
              }
            });

    if (!response.isSuccess()) {
      final String errorMessage = response.getErrorMessage();
      // A failed response is expected to carry an error message.
      assert errorMessage != null;
      // The error is shown with an action that disables the inspection for this project, and null
      // means no annotations are applied.
      RubocopLinterModel.showRubocopError(
              errorMessage,
              RubocopLinterModel.createDisableRubocopAction(initialInformation.getProject()));
      return null;
    }

    List<RubocopResponse.File> rFiles = response.getFiles();
    // No reported files leaves nothing to annotate.
    if (rFiles == null || rFiles.isEmpty())
      return null;

    // Rechecked because running RuboCop takes time and the file may be invalidated meanwhile.
    if (!initialInformation.isValid()) {
      return null;
    }
    // Only the first reported file is used, since a single source was piped in.
    return new RubocopFileResultDescriptor(rFiles.get(0), gemExecutionContext, RubocopInspection.getInstance(initialInformation.getProject()).getSeveritiesMap());
  }

  @Override
  public void apply(
          @NotNull final PsiFile psiFile,
          @NotNull final RubocopFileResultDescriptor resultDescriptor,
          @NotNull AnnotationHolder holder) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    resultDescriptor.annotateOffenses(psiFile, holder);
    FeatureUsageTracker.getInstance().triggerFeatureUsed(FEATURE_RUBOCOP_AUTO_CHECK);
  }

  @Nullable
  static RubocopInitialInformation calcInitialInformation(@NotNull PsiFile psiFile) {
    final Project project = psiFile.getProject();
    final VirtualFile virtualFile = psiFile.getVirtualFile();
    if (LOG.isDebugEnabled()) LOG.debug("Computing info for: " + PsiUtilCore.getVirtualFile(psiFile));
    if (virtualFile == null) {
      return null;
    }
    if (!psiFile.getLanguage().is(RubyLanguage.INSTANCE) ||
            !virtualFile.isValid() ||
            (psiFile.getViewProvider() instanceof MultiplePsiFilesPerDocumentFileViewProvider)) {
      if (LOG.isDebugEnabled()) LOG.debug("Not good file: language: " + psiFile.getLanguage() + "; valid: " + virtualFile.isValid() + "; view provider: " + psiFile.getViewProvider());
      return null;
    }
    final Sdk fileSdk = getFileSdk(project, virtualFile);
    if (LOG.isDebugEnabled()) LOG.debug("File sdk is " + fileSdk);
    return fileSdk == null ? null : new RubocopInitialInformation(fileSdk, psiFile);
  }

  @Nullable
  static Sdk getFileSdk(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    // Files outside the local file system get no SDK, so calcInitialInformation returns null for
    // them.
    return virtualFile.isInLocalFileSystem() ?
            RModuleUtil.getInstance().findRubySdkForVirtualFile(project, virtualFile) :
            null;
  }

}
