/*
 * Supplies hash keys for the argument of a validates call from custom validator classes found
 * under the Rails app's lib root. Each top-level Ruby class there whose name ends in Validator
 * contributes a key made from the rest of its name, mapped to the class for navigation. The scan
 * runs again on every getKeys, hasKey and resolveKey call, with no cache. Calls other than
 * validates, and apps without a lib root, give no keys.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.DynamicHashKeyProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ValidatesKeysProvider implements DynamicHashKeyProvider {

  private final static String VALIDATOR = "Validator";

  private static final String VALIDATES = "validates";

  @Override
  @NotNull
  public List<String> getKeys(RubyCallArgumentContext context) {
    // Keys come from a HashMap, so their order is not defined.
    return new ArrayList<String>(collectValidators(context).keySet());
  }

  private static Map<String, RClass> collectValidators(RubyCallArgumentContext context) {
    final RCall call = context.getCall();

    // Only calls whose command is exactly validates get keys.
    if (!VALIDATES.equals(call.getCommand())) {
      return Collections.emptyMap();
    }

    final RailsApp app = RailsApp.fromPsiElement(call);
    final VirtualFile lib = app != null ? app.getLibsRoot() : null;
    if (lib == null) {
      return Collections.emptyMap();
    }

    return collectValidators(context.getProject(), lib);
  }

  private static Map<String, RClass> collectValidators(final Project project, VirtualFile lib) {
    final Map<String, RClass> result = new HashMap<String, RClass>();

    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
    final PsiManager manager = PsiManager.getInstance(project);
    ContentIterator iterator = new ContentIterator() {
      @Override
      public boolean processFile(VirtualFile fileOrDir) {
        if (fileOrDir.isDirectory()) {
          // Directories are passed over, but returning true on every visit keeps the iteration
          // going through all content under lib.
          return true;
        }

        final PsiFile psi = manager.findFile(fileOrDir);
        // Files whose PSI is not an RFile are ignored.
        if (psi instanceof RFile) {
          for (RClass clazz : RContainerUtil.getTopLevelClasses((RContainer)psi)) {
            final String name = clazz.getName();
            if (name.endsWith(VALIDATOR)) {
              // indexOf finds the first Validator, so for EmailFormatValidator the prefix is
              // EmailFormat, which toUnderscoreCase turns into the key; a later class with the
              // same key replaces an earlier one.
              final int i = name.indexOf(VALIDATOR);
              result.put(NamingConventions.toUnderscoreCase(name.substring(0, i)), clazz);
            }
          }
        }
        return true;
      }
    };

    fileIndex.iterateContentUnderDirectory(lib, iterator);

    return result;
  }

  @Override
  public boolean hasKey(RubyCallArgumentContext context, String text) {
    // Builds the full key list, so each check performs a complete scan of lib.
    return getKeys(context).contains(text);
  }

  @Override
  public PsiElement resolveKey(RubyCallArgumentContext context, String text) {
    return collectValidators(context).get(text);
  }
}
