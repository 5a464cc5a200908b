/*
 * Provides completion, resolution and inspection for helper arguments of Rails calls. Completion
 * walks the helpers root, then adds the fixed values in CONSTANT_VALUES unless
 * includeOnlyRealFiles is set. For non-symbol arguments it then adds camel-cased module names
 * taken from Ruby files under the application's lib folder and each plugin's lib folder. A helper
 * name resolves to "<name>_helper.rb" under the helpers root. An argument that does not resolve
 * still passes inspection when its name equals a constant value of the matching literal kind, and
 * gets a warning otherwise.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullFunction;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Completes helper files under the helpers root without the '_helper.rb' suffix
 * (quoted when they lie in nested folders), the :all symbol,
 * and helper modules found in the lib folders of the application and its plugins.
 */
public class HelperRefParam extends ParamDefBase {

  /**
   * When true, the fixed constant values such as "all" are left out of completion, so only names
   * found on disk are offered.
   */
  private final boolean includeOnlyRealFiles;
  /**
   * Static, so every instance reads and appends to the same list.
   */
  private final static List<Pair<String, String>> CONSTANT_VALUES = new ArrayList<>();

  public HelperRefParam(final boolean includeOnlyRealFiles) {
    this.includeOnlyRealFiles = includeOnlyRealFiles;

    // first item is the value, second the kind of literal it is written as
    CONSTANT_VALUES.add(Pair.create("all", "symbol"));
  }

  @Override
  public void processAllVariants(@NotNull final RubyCallArgumentContext context,
                                 @NotNull final Consumer<LookupElement> elementsConsumer) {

    // A null helpers root skips only the file-based variants; constants and lib modules are still
    // added below.
    final VirtualFile helpers = helpersRoot(context);

    if (helpers != null) {
      final String helpersLink = helpers.getPath() + "/";

      processFiles(
              context.getProject(),
              helpers,
              file -> {
                // The path is made relative by removing the root prefix, so
                // "<helpers>/admin/users_helper.rb" gives "admin/users_helper.rb", then
                // "admin/users", which is quoted as 'admin/users' because it contains a slash.
                final String path = file.getPath().replace(helpersLink, "");
                final String value = path.endsWith("_helper.rb") ? path.substring(0, path.length() - "_helper.rb".length()) : path;

                elementsConsumer.consume(
                        createLookupItem(
                                context,
                                value.contains("/") ? '\'' + value + '\'' : value,
                                LookupItemType.Symbol,
                                RubyIcons.Rails.Helpers_folder_closed));
              });
    }

    addOtherHelpers(context, elementsConsumer);
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    // The argument "users" resolves to "users_helper.rb" under the helpers root; a null root is
    // passed on to findPsiFileUnder as is.
    final String methodName = elementText(context) + "_helper.rb";
    return findPsiFileUnder(context, helpersRoot(context), methodName);
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    final RPsiElement elementAtLevel = context.getArgumentElement();
    // A real helper file takes precedence; the constant check runs only when nothing resolves.
    if (resolveReference(context) != null) {
      return InspectionResult.createOkResult(elementAtLevel);
    }
    // The predicate compares the argument's name with each constant of the kind matching the
    // literal type, so a symbol named "all" passes even without a file on disk.
    if (processConstantValues(context, (item) -> {
      final String elementName = item.getFirst();
      final String name = elementAtLevel.getName();
      return (name != null) && (elementName != null) && elementName.equals(name);
    })) {
      return InspectionResult.createOkResult(elementAtLevel);
    }
    return warningInspection(context, elementAtLevel);
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, final RPsiElement element) {
    final String message = RBundle.message("inspection.paramdef.helper.warning", ParamDef.getTextPresentationForPsiElement(element));

    return InspectionResult.createWarningResult(element, message);
  }

  private void addOtherHelpers(RubyCallArgumentContext context, Consumer<LookupElement> elementConsumer) {
    // The callback returns false so that processConstantValues does not stop early and every
    // matching constant gets a lookup item.
    if (!includeOnlyRealFiles) {
      processConstantValues(context, (item) -> {
        final String type = item.getSecond();
        if ("symbol".equals(type)) {
          elementConsumer.consume(createLookupItem(context, item.getFirst(), LookupItemType.Symbol, RubyIcons.Rails.Helpers_folder_closed));
        } else if ("string".equals(type)) {
          elementConsumer.consume(createLookupItem(context, item.getFirst(), LookupItemType.String, RubyIcons.Rails.Helpers_folder_closed));
        }
        return false;
      });
    }

    final RailsApp railsApp = railsApp(context);
    // Symbol arguments get only helper files and constants, never module names from lib folders.
    if (context.getArgumentElement() instanceof RSymbol || railsApp == null) {
      return;
    }

    // Keyed by path relative to its lib root and shared across the application lib and all
    // plugins. A plugin file whose relative path was already seen, say "tools/format.rb", is
    // skipped even though it is a different file.
    final HashMap<String, Object> filesChecked = new HashMap<>();
    final VirtualFile libs = railsApp.getLibsRoot();
    final String libLink = libs != null ? libs.getPath() + "/" : null;

    processFiles(
            context.getProject(),
            libs,
            virtualFile -> handleFile(context, libs, libLink, virtualFile, elementConsumer, filesChecked)
    );

    final VirtualFile pluginsRoot = railsApp.getPluginsRoot();
    final VirtualFile[] plugins = pluginsRoot != null ? pluginsRoot.getChildren() : null;
    if (plugins != null) {
      // Sorting fixes the plugin order, which decides which plugin's file claims a relative path
      // first in filesChecked.
      Arrays.sort(plugins, new VirtualFileUtil.VirtualFilesComparator());
      for (VirtualFile plugin : plugins) {
        // Only the plugin's direct "lib" child is searched; a plugin without one gets a null root,
        // which handleFile ignores.
        final VirtualFile libRoot = plugin.findChild("lib");
        final String rootLink = libRoot != null ? libRoot.getPath() + "/" : null;
        processFiles(context.getProject(), libRoot,
                     virtualFile -> handleFile(context, libRoot, rootLink, virtualFile, elementConsumer, filesChecked));
      }
    }
  }

  /**
   * Constants and symbols are tested against "symbol" entries, string literals against "string"
   * entries, and any other argument type against none. The first entry for which the function
   * returns true stops the scan and yields true; otherwise the result is false.
   */
  protected static boolean processConstantValues(RubyCallArgumentContext context, NotNullFunction<? super Pair<String, String>, Boolean> function) {
    final RPsiElement contextValue = context.getArgumentElement();
    if (contextValue instanceof RConstant || contextValue instanceof RSymbol) {
      for (Pair<String, String> pair : CONSTANT_VALUES) {
        if ("symbol".equals(pair.getSecond()) && function.fun(pair)) {
          return true;
        }
      }
    }
    if (contextValue instanceof RStringLiteral) {
      for (Pair<String, String> pair : CONSTANT_VALUES) {
        if ("string".equals(pair.getSecond()) && function.fun(pair)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static VirtualFile helpersRoot(RubyCallArgumentContext context) {
    // The helpers root comes from the module's Rails path settings as a URL, so a missing setting
    // or an unresolvable URL gives null.
    final StandardRailsPaths settings = moduleSettings(context);

    if (settings == null) {
      return null;
    }

    return VirtualFileManager.getInstance().findFileByUrl(settings.getHelpersRootURL());
  }

  private static void handleFile(RubyCallArgumentContext context, VirtualFile root, String libLink, VirtualFile object, Consumer<? super LookupElement> elementConsumer, HashMap<String, Object> filesChecked) {
    // Called once per file during the traversal, so a long scan can be cancelled here.
    ProgressManager.checkCanceled();
    if (root == null) return;

    final String path = object.getPath().replace(libLink, "");
    // Skips a relative path already examined under an earlier lib root.
    if (filesChecked.get(path) != null) return;

    // "my_tools.rb" becomes "my_tools", which is converted with NamingConventions.toCamelCase and
    // offered only if the file declares a module of exactly that name.
    final String value = path.endsWith(".rb") ? path.substring(0, path.length() - ".rb".length()) : path;
    String moduleName = NamingConventions.toCamelCase(value);

    if (containsModule(railsApp(context), root, object, path, moduleName, filesChecked)) {
      elementConsumer.consume(createLookupItem(context, moduleName, LookupItemType.None, RubyIcons.Rails.Helpers_folder_closed));
    }
  }

  private static boolean containsModule(RailsApp railsApp, VirtualFile root, VirtualFile child, String path, String moduleName, HashMap<String, Object> filesChecked) {
    if (child == null) {
      return false;
    }
    // The path is recorded before the file type is checked, so a file that is not Ruby, or that
    // lacks the module, is still marked as seen and is not looked at again under later roots.
    filesChecked.put(path, path);

    final PsiFile file = PsiManager.getInstance(railsApp.getModule().getProject()).findFile(child);
    if (!(file instanceof RFile)) {
      return false;
    }

    // Every module name that RContainerUtil reports for the file is compared by exact string
    // equality with the expected name.
    final List<String> currentHelperModules = RContainerUtil.getAllModulesNames((RFile)file);
    for (String currentHelperModule : currentHelperModules) {
      if (currentHelperModule.equals(moduleName)) {
        return true;
      }
    }
    return false;
  }

}
