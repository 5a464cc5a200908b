/*
 * Runs RuboCop once, before a batch inspection checks each file, and caches its JSON results for
 * each file. performPreRunActivities saves all documents and walks the inspection scope. The walk
 * picks a Ruby SDK that has the gem and collects the smallest set of directories that hold .rb
 * files. It then runs the gem from each directory's content root and stores one result descriptor
 * per reported file, keyed by canonical path. Later callers check shouldStop and read results
 * through getFileResult. If no SDK with the gem is found, a notification offers install links for
 * the compatible SDKs seen during the walk.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.codeInspection.lang.GlobalInspectionContextExtension;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

class RubocopGlobalInspectionContext implements GlobalInspectionContextExtension<RubocopGlobalInspectionContext> {
  private static final Logger LOG = Logger.getInstance(RubocopGlobalInspectionContext.class);

  static final Key<RubocopGlobalInspectionContext> ID = Key.create("RubocopGlobalInspectionContext");

  /**
   * Keyed by the canonical path of each file the gem reported; only preLintRoots writes it and
   * getFileResult reads it.
   */
  private final Map<String, RubocopFileResultDescriptor> myFilesCache = new THashMap<>();
  /**
   * SDKs of scanned Ruby files that lack the gem but pass isSdkCompatible; sdkNotFound offers them
   * as install targets.
   */
  private final Set<Sdk> myPotentialSdk = new THashSet<>();
  @Nullable
  private RubyGemExecutionContext myContextToUse;
  @Nullable
  private RubocopResponse myStopResponse;
  @Nullable
  private RubocopLinterModel myLinterModel;

  @NotNull
  @Override
  public Key<RubocopGlobalInspectionContext> getID() {
    return ID;
  }

  @Override
  public void performPreRunActivities(@NotNull List<Tools> globalTools,
                                      @NotNull List<Tools> localTools,
                                      @NotNull GlobalInspectionContext context) {
    // getTools exists only on the implementation class, so any other context is skipped and
    // myLinterModel stays null.
    if (!(context instanceof GlobalInspectionContextImpl)) {
      LOG.debug("Wrong context");
      return;
    }

    final Map<String, Tools> tools = ((GlobalInspectionContextImpl)context).getTools();

    final Tools rubocopTool = tools.get(RubocopInspection.SHORT_NAME);
    if (rubocopTool == null) {
      LOG.debug("No rubocop selected");
      return;
    }

    // Must be set before collectRootsToLint, because tryToChooseSdk and sdkNotFound read it
    // through getLinterModel.
    myLinterModel = RubocopLinterModel.getModel(rubocopTool);


    // The gem reads files from disk, so unsaved editor text is written first; invokeAndWait runs
    // this on the event thread and blocks until it finishes.
    ApplicationManager.getApplication().invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments());

    final Set<VirtualFile> rootsToLint = collectRootsToLint(((GlobalInspectionContextImpl)context));

    if (rootsToLint.isEmpty()) {
      LOG.debug("No roots to lint");
      return;
    }

    // SDK selection happens during the scope walk, so this check is only meaningful after
    // collectRootsToLint.
    if (myContextToUse == null) {
      sdkNotFound();
      return;
    }

    final RubocopInspection rubocopInspection = RubocopInspection.from(rubocopTool);
    assert rubocopInspection != null : "Rubocop missing in " + rubocopTool;

    preLintRoots(((GlobalInspectionContextImpl)context), rootsToLint, rubocopInspection.getSeveritiesMap());

    // Reached after preLintRoots stopped early on a failed run; the error is shown once.
    if (myStopResponse != null) {
      final String errorMessage = myStopResponse.getErrorMessage();
      assert errorMessage != null;
      RubocopLinterModel.showRubocopError(errorMessage);
    }
  }

  @NotNull
  RubocopLinterModel getLinterModel() {
    // Throws NullPointerException with this message if the pre-run step returned before the model
    // was assigned.
    return Objects.requireNonNull(myLinterModel, "This method should not be invoked before performPreRunActivities");
  }

  private void sdkNotFound() {
    final RubocopLinterModel linterModel = getLinterModel();
    StringBuilder errorMessage = new StringBuilder(RBundle.message("inspection.rubocop.no.suitable.sdk", linterModel.getGemName()));
    LOG.warn(errorMessage.toString() + " got " + myPotentialSdk.size() + " potential sdks");
    NotificationListener urlOpeningListener = null;
    // Each candidate becomes a link whose href is its URL-encoded name; potentialSdkMap maps that
    // href back to the Sdk, so a click installs the gem there and expires the notification once
    // the install completes.
    if (!myPotentialSdk.isEmpty()) {
      errorMessage.append("<ul style=\"margin-left:10px;\">");
      final THashMap<String, Sdk> potentialSdkMap = new THashMap<>();
      urlOpeningListener = new NotificationListener.Adapter() {
        @Override
        protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          final String description = event.getDescription();
          if (description == null) return;
          // The event description is the clicked link's href, that is, the encoded SDK name.
          final Sdk sdkToInstall = potentialSdkMap.get(description);
          if (sdkToInstall == null) return;
          linterModel.installToSdk(null, sdkToInstall, () -> notification.expire());
        }
      };
      for (Sdk potentialSdk : myPotentialSdk) {
        try {
          final String sdkName = potentialSdk.getName();
          final String encodedSdkName = URLEncoder.encode(sdkName, "UTF-8");
          errorMessage.append("<a href=\"").append(encodedSdkName).append("\">Install to: ").append(sdkName).append("</a><br>");

          potentialSdkMap.put(encodedSdkName, potentialSdk);
        }
        catch (UnsupportedEncodingException e) {
          //do nothing - link just won't be shown
        }
      }
      errorMessage.append("</ul>");
    }
    RubocopLinterModel.showRubocopError(errorMessage.toString(), urlOpeningListener);
  }

  @NotNull
  private Set<VirtualFile> collectRootsToLint(GlobalInspectionContextImpl context) {
    final Set<VirtualFile> rootsToLint = new THashSet<>();

    // we are interested only in directories with .rb files
    context.getCurrentScope().accept(virtualFile -> {
      // Returning true keeps the walk going, so non-Ruby files are simply passed over.
      if (virtualFile.getFileType() != RubyFileType.RUBY) return true;
      if (myContextToUse == null) {
        tryToChooseSdk(context.getProject(), virtualFile);
      }
      final VirtualFile containingDir = virtualFile.getParent();
      // Fast path for sibling files in a directory that is already collected.
      if (rootsToLint.contains(containingDir)) return true;

      for (Iterator<VirtualFile> iterator = rootsToLint.iterator(); iterator.hasNext(); ) {
        final VirtualFile root = iterator.next();
        if (VfsUtilCore.isAncestor(root, containingDir, true)) return true;
        if (VfsUtilCore.isAncestor(containingDir, root, true)) {
          iterator.remove();
        }
      }

      rootsToLint.add(containingDir);
      return true;
    });
    return rootsToLint;
  }

  private void preLintRoots(@NotNull GlobalInspectionContextImpl context,
                            @NotNull Set<VirtualFile> rootsToLint,
                            @NotNull Map<String, String> severitiesMap) {
    if (myContextToUse == null) return;

    for (VirtualFile rootToLint : rootsToLint) {
      LOG.debug("Linting " + rootToLint);

      // Stays null when the root lies outside every content root; the gem then runs in the root
      // itself with no path argument.
      String pathToLint = null;
      final List<String> arguments = new ArrayList<>(Arrays.asList("--format", "json"));

      VirtualFile workingDir = ProjectFileIndex.getInstance(context.getProject()).getContentRootForFile(rootToLint);

      if (workingDir != null) {
        pathToLint = VfsUtilCore.getRelativePath(rootToLint, workingDir);
      }
      else {
        workingDir = rootToLint;
      }

      // The relative path is empty when the root is the content root itself, so no path is passed
      // and the whole working directory is linted.
      if (StringUtil.isNotEmpty(pathToLint)) {
        arguments.add(pathToLint);
      }

      // Advances the progress indicator by one step per root, labelled with the relative path or
      // an empty string.
      context.incrementJobDoneAmount(context.getStdJobDescriptors().LOCAL_ANALYSIS_ARRAY[0], pathToLint == null ? "" : pathToLint);

      final RubocopResponse response = RubocopResponse
        .computeWithArguments(new RubyGemExecutionContext(myContextToUse).withWorkingDir(workingDir).withArguments(arguments), null);

      // A failed run abandons the remaining roots and returns before the feature usage is
      // recorded.
      if (!response.isSuccess()) {
        myStopResponse = response;
        LOG.debug("Non-sucess response: " + response.getErrorMessage());
        return;
      }
      final List<RubocopResponse.File> files = response.getFiles();
      if (files == null) {
        LOG.debug("No files in response");
        continue;
      }
      LOG.debug("Got files " + files.size() + " in response");
      for (RubocopResponse.File file : files) {
        final String path = file.path;
        if (StringUtil.isEmpty(path)) continue;
        // Paths in the JSON output are relative to the working directory the gem ran in, so they
        // are resolved against it.
        final VirtualFile resultingFile = workingDir.findFileByRelativePath(path);
        if (resultingFile != null) {
          final String resultingFileCanonicalPath = resultingFile.getCanonicalPath();
          if (StringUtil.isNotEmpty(resultingFileCanonicalPath)) {
            // If a file is reported again under another root, the later entry replaces the earlier
            // one; the stored context carries the working directory but no arguments.
            myFilesCache.put(resultingFileCanonicalPath, new RubocopFileResultDescriptor(
              file,
              new RubyGemExecutionContext(myContextToUse).withWorkingDir(workingDir),
              severitiesMap));
          }
        }
      }
    }

    FeatureUsageTracker.getInstance().triggerFeatureUsed("ruby.rubocop.check.manual");
  }

  private void tryToChooseSdk(@NotNull Project project, @NotNull VirtualFile rubyFile) {
    // Files without an SDK are skipped, so a later file can still select one.
    final Sdk fileSdk = RubocopExternalAnnotator.getFileSdk(project, rubyFile);
    if (fileSdk == null) return;

    final RubocopLinterModel linterModel = getLinterModel();

    final RubyGemExecutionContext executionContext = RubyGemExecutionContext
      .tryCreate(fileSdk, ModuleUtilCore.findModuleForFile(rubyFile, project), linterModel.getGemName());

    // A non-null context wins and ends selection for later files; otherwise a compatible SDK is
    // only remembered as an install candidate.
    if (executionContext != null) {
      myContextToUse = executionContext.withGemScriptName(linterModel.getGemScriptName());
    }
    else if (linterModel.isSdkCompatible(fileSdk)) {
      myPotentialSdk.add(fileSdk);
    }
  }

  @Override
  public void performPostRunActivities(@NotNull List<InspectionToolWrapper> inspections, @NotNull GlobalInspectionContext context) {
  }

  @Override
  public void cleanup() {
  }

  boolean shouldStop() {
    // True when no SDK with the gem was found, including when the pre-run step returned early, or
    // when a run failed.
    return myContextToUse == null || myStopResponse != null;
  }

  @Nullable
  RubocopFileResultDescriptor getFileResult(@Nullable VirtualFile virtualFile) {
    if (virtualFile == null) return null;
    // Uses the same canonical-path key as preLintRoots; returns null for files the gem did not
    // report.
    return myFilesCache.get(virtualFile.getCanonicalPath());
  }
}
