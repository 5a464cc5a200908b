/*
 * Finds the Ruby tests for a source file and the source files for a test, and offers to generate a
 * test when none is found. Each lookup first asks every finder registered under the extension
 * point that says it applies to the element. Only if they all return nothing does it fall back to
 * file names: `foo.rb` pairs with `foo_spec.rb` or `foo_test.rb`, and back again. Among the
 * matches, the files whose folders best match the source's folders are kept. When no test is
 * found, a popup lists the test generators of the enclosing symbol. If a generator's gem is
 * missing, a notification adds it to the Gemfile and runs bundle install, and the generator is run
 * once the generator cache reloads.
 */
package org.jetbrains.plugins.ruby.testing.actions;

import com.intellij.execution.testframework.sm.TestsLocationProviderUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestFinder;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.StringTokenizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.bundler.actions.AbstractBundlerAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsOptionsPane;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.TestGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.settings.RProjectUtil;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RubyTestFinder implements TestFinder {
  private static final Logger LOG = Logger.getInstance(RubyTestFinder.class);
  /**
   * A tool-window notification group tied to the Run tool window; its display id is used for the
   * notification shown when a generator's gem is missing.
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Generate test", ToolWindowId.RUN);

  @Override
  public PsiElement findSourceElement(@NotNull final PsiElement from) {
    final PsiFile file = from.getContainingFile();
    if (file != null) {
      if (TemplateIntegrationUtils.getInstance().isTemplateFile(file)) return file;

      return file.getViewProvider().getPsi(RubyLanguage.INSTANCE);
    }
    return null;
  }

  @Nullable
  public PsiElement findRubyElement(@NotNull PsiElement element) {
    // Returns the element itself if it is an RPsiElement, otherwise its nearest RPsiElement
    // ancestor, or null.
    return PsiTreeUtil.getNonStrictParentOfType(element, RPsiElement.class);
  }

  @NotNull
  public Collection<PsiElement> findTestsForClass(@NotNull PsiElement element) {
    // Elements outside Ruby PSI get an empty result and never trigger test generation.
    element = findRubyElement(element);
    if (element == null) {
      return ContainerUtil.emptyList();
    }

    // A set, so the same file found by several finders, or by the name fallback, appears once.
    Set<PsiElement> tests = new HashSet<>();
    for (AbstractRubyTestFinder testFinder : RubyTestFinder.getFinders()) {
      if (testFinder.isApplicable(element)) {
        tests.addAll(testFinder.findTestsForClass(element));
      }
    }

    Project project = element.getProject();
    // The name-based search runs only when no registered finder found anything.
    if (tests.isEmpty()) {
      final VirtualFile vFile = getVFile(element);
      if (vFile != null) {
        // For `app/models/user.rb` this is `user`, so `user_spec.rb` is always searched.
        // `user_test.rb` is searched only when Test::Unit or minitest support is enabled for the
        // module.
        final String targetNameWithoutExt = vFile.getNameWithoutExtension();
        final LinkedList<String> folders = splitInFolders(vFile);
        final Module module = ModuleUtilCore.findModuleForPsiElement(element);

        if (module != null) {
          List<TestsLocationProviderUtil.FileInfo> candidates = new ArrayList<>(TestsLocationProviderUtil.collectCandidates(project, targetNameWithoutExt + "_spec.rb", false));

          if (TestUnitUtil.isTestUnitSupportEnabled(module) || TestUnitUtil.isMiniTestSupportEnabled(module)) {
            candidates.addAll(TestsLocationProviderUtil.collectCandidates(project, targetNameWithoutExt + "_test.rb", false));
          }

          // Narrows the candidates to those nearest the source file's folder chain and adds their
          // PSI files to `tests`.
          filterAndAddCandidates(candidates, tests, folders, project);
        }
      }
    }

    // Side effect of an empty lookup: the generator popup is shown, while the caller still
    // receives the empty set.
    if (tests.isEmpty()) {
      generateTests(element);
    }

    return tests;
  }

  /**
   * Each guard returns quietly, so no file, no module, a scope symbol that is not a TestGenerator,
   * or no short name all mean no popup.
   */
  private static void generateTests(@NotNull PsiElement element) {
    final PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) {
      return;
    }

    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return;
    }

    Symbol symbol = SymbolUtil.getScopeContextWithCaching(element);

    if (!(symbol instanceof TestGenerator)) {
      return;
    }

    final String shortName = ((TestGenerator)symbol).getShortName(containingFile);
    if (shortName == null) {
      return;
    }

    showPopup(module, shortName, (TestGenerator)symbol);
  }

  /**
   * The three maps are keyed by the generator's display name. The popup lists the sorted keys of
   * the gem map; the id map gives the name used to find the generator action, and the options map
   * gives its extra flags.
   */
  private static void showPopup(@NotNull Module module, @NotNull String shortName, @NotNull TestGenerator testGenerator) {
    final Map<String, String> nameToIDs = testGenerator.getNameToIDs();
    final Map<String, String> nameToGems = testGenerator.getNameToGemsMap();
    final Map<String, Collection<String>> nameToOptions = testGenerator.getNameToOptionsMap();

    // Read once when the popup is built, so the options in effect at that moment are used even if
    // the user picks later.
    String generatorArgs = getGeneratorArgs(module);

    ListPopupStep<String> generatorsPopupStep =
      new BaseListPopupStep<String>(RBundle.message("tests.go.to.test.generate.tests.popup.title"), ContainerUtil.sorted(nameToGems.keySet())) {


        @Override
        public PopupStep onChosen(final String generator, boolean finalChoice) {
          // doFinalStep defers the work until the popup has closed.
          return doFinalStep(() -> {

            final String actualGeneratorName = nameToIDs.get(generator);

            // Looked up now, and may be null if the cache does not yet hold this generator; the
            // missing-gem path looks it up again later.
            SimpleGeneratorAction generatorAction = findAction(actualGeneratorName);

            // Joins the options with spaces; for example, options `--no-fixture` and `--force`
            // give `--no-fixture --force`.
            final String optionsString = String.join(" ", nameToOptions.get(generator));

            final Consumer<SimpleGeneratorAction> generateTest =
              action -> action.invokeAction(shortName + generatorArgs + " " + optionsString, "development", module);

            final String gemName = nameToGems.get(generator);
            // The gem is missing, so generation is deferred until bundle install has run and the
            // generator cache has loaded again.
            if (GemManager.findGem(module, gemName) == null) {
              Runnable generateTestAction = new Runnable() {
                @Override
                public void run() {
                  // The action found earlier was taken before the gem was installed, so the
                  // listener looks the generator up afresh once the generators load.
                  GeneratorsModuleCache.getInstance(module).addGeneratorListener(new GeneratorsModuleCache.GeneratorListener() {
                    @Override
                    public void onGeneratorsLoaded() {
                      SimpleGeneratorAction generatorAction = findAction(actualGeneratorName);
                      if (generatorAction != null) {
                        // Scheduled with invokeLater so the generator runs on the UI thread rather
                        // than inside the cache callback.
                        ApplicationManager.getApplication().invokeLater(() -> generateTest.consume(generatorAction));
                      }
                      else {
                        GeneratorsModuleCache.getInstance(module).createGeneratorNotFoundNotification(actualGeneratorName).notify(module.getProject());
                        LOG.warn(actualGeneratorName + " generator isn't found along generators.");
                      }
                      // The listener removes itself, so each run of the deferred action triggers
                      // at most one generation.
                      GeneratorsModuleCache.getInstance(module).removeGeneratorListener(this);
                    }
                  });
                }
              };

              // The notification's bundle link runs generateTestAction after bundler finishes.
              createGeneratorNotification(module, gemName, generateTestAction).notify(module.getProject());
            }
            else if (generatorAction != null) {
              generateTest.consume(generatorAction);
            }
            else {
              // Gem present but no matching generator in the cache: only a warning is logged and
              // nothing is generated.
              LOG.warn("Despite the gem '" + gemName + "' available in the project the generator '" + generator + "' isn't found.");
            }
          });
        }

        @Nullable
        private SimpleGeneratorAction findAction(@NotNull final String selectedValue) {
          return GeneratorsModuleCache.getInstance(module).getGeneratorActions().stream()
                                      .filter(action -> selectedValue.equals(action.getGeneratorName())).findFirst().orElse(null);
        }
      };

    ListPopup popup = JBPopupFactory.getInstance().createListPopup(generatorsPopupStep);

    // The popup is placed relative to the selected text editor; with no text editor selected it is
    // not shown at all.
    final Editor editor = FileEditorManager.getInstance(module.getProject()).getSelectedTextEditor();
    if (editor != null) {
      popup.showInBestPositionFor(editor);
    }
  }

  private static void testTestGeneration(@NotNull String shortName,
                                         @NotNull Map<String, String> nameToIDs,
                                         @NotNull Consumer<String> runnable) {
    final Map<String, String> ids = nameToIDs.entrySet().stream().filter(x -> x.getKey().contains(shortName)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    runnable.consume(ContainerUtil.getFirstItem(nameToIDs.keySet()));
  }

  @NotNull
  private static Notification createGeneratorNotification(@NotNull Module module,
                                                          @NotNull final String gemName,
                                                          @NotNull final Runnable generateTestAction) {
    final BundleListener listener = new BundleListener(generateTestAction, gemName, module);
    final Notification notification = new Notification(NOTIFICATION_GROUP.getDisplayId(), RBundle.message("tests.go.to.test.generate.tests.gem.not.found.title"),
                                                       RBundle.message("tests.go.to.test.generate.tests.gem.not.found", gemName),
                                                       NotificationType.INFORMATION, listener);
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // activate the bundle link right away to emulate the bundle command in unit tests
      listener.hyperlinkUpdate(notification, new HyperlinkEvent(notification, HyperlinkEvent.EventType.ACTIVATED, null, "bundle"));
    }

    return notification;
  }

  @NotNull
  private static String getGeneratorArgs(@NotNull Module module) {
    final GeneratorsOptionsPane generatorsOptionsPane = new GeneratorsOptionsPane();
    generatorsOptionsPane.initPanel(RProjectUtil.getGeneratorsOptions(module.getProject()), module);
    final String generatorArgs = generatorsOptionsPane.getGeneratorArgs();

    return generatorArgs;
  }

  @NotNull
  public Collection<PsiElement> findClassesForTest(@NotNull PsiElement element) {
    element = findRubyElement(element);
    if (element == null) {
      return ContainerUtil.emptyList();
    }

    final Set<PsiElement> targets = new HashSet<>();

    for (AbstractRubyTestFinder testFinder : RubyTestFinder.getFinders()) {
      if (testFinder.isApplicable(element)) {
        targets.addAll(testFinder.findClassesForTest(element));
      }
    }

    if (targets.isEmpty()) {
      VirtualFile vFile = getVFile(element);
      if (vFile != null) {
        final String fileName = vFile.getName();
        final LinkedList<String> folders = splitInFolders(vFile);

        Project project = element.getProject();
        final Module module = ModuleUtilCore.findModuleForPsiElement(element);

        if (module != null) {
          List<TestsLocationProviderUtil.FileInfo> candidates = new ArrayList<>();

          if (RSpecUtil.isFileWithRSpecTestFileName(vFile)) {
            // Maps `user_spec.rb` to `user.rb`. The RSpec and Test::Unit checks are independent,
            // so a name that passes both adds candidates from both.
            candidates.addAll(TestsLocationProviderUtil.collectCandidates(project, fileName.replaceFirst("_spec.rb", ".rb"), false));
          }

          if (TestUnitUtil.isFileWithValidTestUnitFileName(vFile, false)) {
            candidates.addAll(TestsLocationProviderUtil.collectCandidates(project, fileName.replaceFirst("_test.rb", ".rb"), false));
          }

          filterAndAddCandidates(candidates, targets, folders, project);
        }
      }
    }

    // Returns a shared empty list rather than the empty set.
    return targets.isEmpty() ? Collections.emptyList() : targets;
  }

  /**
   * Any applicable finder answering yes is enough; otherwise the answer depends only on the file
   * name.
   */
  public boolean isTest(@NotNull PsiElement element) {
    for (AbstractRubyTestFinder testFinder : RubyTestFinder.getFinders()) {
      if (testFinder.isApplicable(element) && testFinder.isTest(element)) {
        return true; // if any finder thinks that it is a test, then it is
      }
    }
    VirtualFile vFile = getVFile(element);
    // False when the element's file has no virtual file.
    return vFile != null && isTestFile(vFile);
  }

  /**
   * True for file names that RSpec or Test::Unit treat as test files.
   */
  public static boolean isTestFile(@NotNull VirtualFile virtualFile) {
    return RSpecUtil.isFileWithRSpecTestFileName(virtualFile) || TestUnitUtil.isFileWithValidTestUnitFileName(virtualFile, false);
  }

  @Nullable
  private static VirtualFile getVFile(PsiElement element) {
    // The virtual file may be null, for example for a PSI file that exists only in memory.
    PsiFile containingFile = element.getContainingFile();
    return containingFile.getVirtualFile();
  }

  private static List<AbstractRubyTestFinder> getFinders() {
    // Read from the extension point on every call, so the list reflects the extensions registered
    // at that moment.
    return AbstractRubyTestFinder.EP_NAME.getExtensionList();
  }

  private static void filterAndAddCandidates(List<TestsLocationProviderUtil.FileInfo> candidates,
                                             Collection<PsiElement> resultElements,
                                             LinkedList<String> folders,
                                             Project project) {
    // The folder list is nearest first, as splitInFolders builds it, and the candidates are ranked
    // against it. Files for which PsiManager has no PSI are skipped.
    List<VirtualFile> files = TestsLocationProviderUtil.findFilesClosestToTarget(folders, candidates, 0);
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : files) {
      PsiFile psiFile = manager.findFile(file);
      if (psiFile != null) resultElements.add(psiFile);
    }
  }

  // parent folders of the file, nearest first
  private static LinkedList<String> splitInFolders(VirtualFile vFile) {
    // For `/proj/app/models/user.rb` the last token `user.rb` is skipped, because no token follows
    // it, giving `[models, app, proj]`.
    final LinkedList<String> folders = new LinkedList<>();
    StringTokenizer st = new StringTokenizer(vFile.getPath(), "/", false);
    while (st.hasMoreTokens()) {
      String pathComponent = st.nextToken();
      if (st.hasMoreTokens()) {
        folders.addFirst(pathComponent);
      }
    }
    return folders;
  }

  /**
   * Handles the notification's `dismiss` and `bundle` links; links with any other description do
   * nothing.
   */
  private static class BundleListener extends NotificationListener.Adapter {
    /**
     * Run by bundler as its post-flight step; it registers the cache listener that performs the
     * deferred generation.
     */
    @NotNull private final Runnable       myGenerateTestAction;
    @NotNull private final String         myGemName;
    @NotNull private final Module         myModule;

    BundleListener(@NotNull Runnable generateTestAction, @NotNull String gemName, @NotNull Module module) {
      myGenerateTestAction = generateTestAction;
      myGemName = gemName;
      myModule = module;
    }

    @Override
    protected void hyperlinkActivated(@NotNull final Notification notification, @NotNull HyperlinkEvent e) {
      // `dismiss` only expires the notification, so the deferred generation never runs.
      if ("dismiss".equals(e.getDescription())) {
        notification.expire();
        return;
      }

      if ("bundle".equals(e.getDescription())) {
        Runnable runnable = () -> {
          // Looks up the bundle install action by its id; if it is missing or of another type, a
          // warning is logged and the notification stays open.
          final AnAction action = ActionManager.getInstance().getAction("org.jetbrains.plugins.ruby.gem.bundler.actions.RunBundlerInstallAction");

          if (!(action instanceof AbstractBundlerAction)) {
            LOG.warn("Cannot find 'bundle install' action.");
            return;
          }

          final AbstractBundlerAction bundlerInstallAction = (AbstractBundlerAction)action;

          // The gem is appended to the Gemfile before install runs, and the deferred generation
          // runs after it.
          bundlerInstallAction.setPreFlightAction(() -> GeneratorsModuleCache.appendGemToGemfile(myModule, myGemName));

          bundlerInstallAction.setPostFlightAction(myGenerateTestAction);

          bundlerInstallAction.runBundlerAction(myModule);

          // Expired only on this path, after the bundler action has been started.
          notification.expire();
        };

        // Runs the work as a command labelled with the gem name through CommandProcessor.
        CommandProcessor.getInstance().executeCommand(myModule.getProject(), runnable, "Bundle with \'" + myGemName + "'", null);
      }
    }
  }
}
