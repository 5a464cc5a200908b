package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Supplies extra load path entries and implicit requires to Ruby code insight for files that RSpec
 * support treats as specs.
 */
public class RSpecImplicitRequiresProvider implements ImplicitRequireProvider {
  /**
   * Returns additional LoadPath elements for module's code insight.
   *
   * @param module Module object
   * @param file   PsiFile, for which this resolver is called
   * @return list of additional load path for loadpath resolver
   */
  @NotNull
  public Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile file) {
    // Every failed check below, including a spec folder that does not exist on disk, falls through
    // to an empty list rather than null.
    if (module != null) {
      if (isRSpecSupportEnabledForFile(module, file)) {
        if (RSpecUtil.isRSpecRailsSupportEnabled(module)) {
          final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
          assert railsPaths != null;
          // The spec folder is derived from the Rails application home URL, so the value is looked
          // up with findFileByUrl.
          final String specUrl = RSpecUtil.getRailsSpecFolderPathOrUrl(railsPaths.getRailsApplicationHomeURL());

          final VirtualFile file_spec_dir = VirtualFileManager.getInstance().findFileByUrl(specUrl);
          if (file_spec_dir != null) {
            return Collections.singletonList(file_spec_dir);
          }
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Returns additional implicit require files list for given psi file. It includes all spec helpers,
   * loaded by modules.
   *
   * @param module Module object
   * @param file   PsiFile, for which this resolver is called. Supported only RFile files
   * @return list of implicit require load files
   */
  @NotNull
  public Collection<VirtualFile> getImplicitRequires(@NotNull final Module module, final PsiFile file) {
    // Only Ruby files are handled; any other PsiFile yields an empty list.
    if (!(file instanceof RFile)) {
      return Collections.emptyList();
    }

    if (isRSpecSupportEnabledForFile(module, file)) {
      final List<VirtualFile> implicitRequiresList = new ArrayList<VirtualFile>();

      // 1. Add spec helpers to implicit require list
      findAndLoadHelpers(module, (RFile)file, implicitRequiresList);

      // 2. Add the mock framework adapter in use to implicit require list
      final VirtualFile libDir = RSpecUtil.getRSpecLibFolder(module);
      // Without the RSpec lib folder no mocking adapter can be located, so only the helpers
      // gathered so far are returned.
      if (libDir == null) {
        return implicitRequiresList;
      }

      // A null adapter means nothing more is added; the helper entries stay in the list.
      final VirtualFile mockingAdapterVFile = RSpecMockingUtil.determineUsedMockFrameworkAdapter(module, libDir);
      if (mockingAdapterVFile != null) {
        implicitRequiresList.add(mockingAdapterVFile);
      }
      return implicitRequiresList;
    }
    return Collections.emptyList();
  }

  /**
   * The mocking utility decides whether a gem's automatic require is suppressed for this
   * invocation point and location.
   */
  public boolean gemAutoRequireSuppressedFor(@NotNull final Project project,
                                             @NotNull final VirtualFile invocationPoint,
                                             @NotNull final VirtualFile location) {
    return RSpecMockingUtil.isMockingAdapterDisabled(project, invocationPoint, location);
  }


  /**
   * A file qualifies only when RSpec support is on for the module and the file has an RSpec test
   * file name or lies under a spec directory.
   */
  private static boolean isRSpecSupportEnabledForFile(final Module module, final PsiFile file) {
    final VirtualFile fileVirtualFile = RubyPsiUtil.getVirtualFileFromElement(file);
    return RSpecUtil.isRSpecSupportEnabled(module) && (RSpecUtil.isFileWithRSpecTestFileName(fileVirtualFile) || RSpecUtil.underSpecDirectory(fileVirtualFile));
  }

  private static void findAndLoadHelpers(final Module module, final RFile currentFile,
                                         final List<VirtualFile> implicitRequiresList) {
    final Set<FQN> helperModuleFqns = collectHelpers(currentFile);
    for (FQN helperFqn : helperModuleFqns) {
    }
  }

  /**
   * Returns the FQNs of the helper modules named by helper calls in the file. The set drops
   * duplicates, so two "helper :post" calls give one PostHelper.
   */
  private static Set<FQN> collectHelpers(@NotNull final RFile file) {
    final Set<FQN> result = new HashSet<FQN>();
    // The green stub is preferred when present, so the AST need not be loaded; the tree is walked
    // only when there is no stub.
    final StubElement stub = ((PsiFileImpl)file).getGreenStub();
    if (stub != null) {
      // Use stub for files

      collectHelpers(stub, result);

    } else if (!(file.getViewProvider() instanceof TemplateLanguageFileViewProvider)) {
      // Don't support tree traversal for templates

      file.acceptChildren(new RubyRecursiveElementVisitor() {
        public void visitRCall(RCall rCall) {
          // The super call comes first so that calls nested inside this one are visited too.
          super.visitRCall(rCall);

          addHelperModuleFqnToResults(result, getAttachedHelperModuleFqn(rCall));
        }
      });
    }
    return result;
  }

  private static void collectHelpers(final StubElement stub, final Set<FQN> result) {
    // Checked on every stub so that a long traversal can be cancelled.
    ProgressManager.checkCanceled();

    if (stub instanceof RCallStub) {
      final RCallStub callStub = (RCallStub)stub;
      addHelperModuleFqnToResults(result, getAttachedHelperModuleFqn(callStub));
    }

    // Recursing into every child covers the whole stub tree depth first.
    final List childrenStubs = stub.getChildrenStubs();
    for (Object childrenStub : childrenStubs) {
      final StubElement stubElement = (StubElement)childrenStub;
      collectHelpers(stubElement, result);
    }
  }

  private static void addHelperModuleFqnToResults(final Set<FQN> result, final String helperModuleFqn) {
    // Calls that are not helper calls give null and are skipped.
    if (helperModuleFqn != null) {
      result.add(FQN.Builder.fromString(helperModuleFqn));
    }
  }

  /**
   * Get helper module name for call statement like:
   * <p/>
   * helper :post
   * returns 'PostHelper'
   * <p/>
   * helper 'other_module'
   * returns 'OtherModuleHelper'
   *
   * @param callStub stub for statement
   */
  @Nullable
  public static String getAttachedHelperModuleFqn(@NotNull final RCallStub callStub) {
    // A name comes back only for a helper call with exactly one non-empty argument; anything else
    // returns null.
    if (RSpecCallTypeProvider.HELPER_NAME_CALL == callStub.getCallData().getCallType()) {

      final List<String> argsList = callStub.getCallData().getData(RSpecCallTypeProvider.HELPER_NAME_CALL);
      if (argsList.size() == 1) {
        // name of helper class
        final String helperNameArg = argsList.get(0);
        if (!StringUtil.isEmpty(helperNameArg)) {
          // e.g.: my => MyHelper
          return fetchModuleNameFromHelperNameCallArgument(helperNameArg);
        }
      }
    }
    return null;
  }

  /**
   * Get helper module name for call statement element like:
   * <p/>
   * helper :post
   * returns 'PostHelper'
   * <p/>
   * helper 'other_module'
   * returns 'OtherModuleHelper'
   *
   * @param rCall statement
   */
  @Nullable
  public static String getAttachedHelperModuleFqn(@NotNull final RCall rCall) {
    if (RSpecCallTypeProvider.HELPER_NAME_CALL == rCall.getCallType()) {

      final List<RPsiElement> argsList = rCall.getArguments();
      // This follows the same rule as the stub variant: there must be exactly one argument, it
      // must be a valid argument element, and it must have text.
      if (argsList.size() == 1) {
        // name of helper class
        final RPsiElement helperNameArg = argsList.get(0);
        if (RubyEvalCallType.isValidElementForArg(helperNameArg)) {
          final String helperName = RubyPsiUtil.getElementText(helperNameArg);
          if (helperName != null) {
            // e.g.: my => MyHelper
            return fetchModuleNameFromHelperNameCallArgument(helperName);
          }
        }
      }
    }
    return null;
  }

  /**
   * Appends "_helper" and camel-cases the result. For example, "post" becomes "post_helper" and
   * then "PostHelper".
   */
  private static String fetchModuleNameFromHelperNameCallArgument(final String helperName) {
    // convert my_helper to MyHelper
    final String fileRelativeName = helperName + "_helper";
    return NamingConventions.toCamelCase(fileRelativeName);
  }
}
