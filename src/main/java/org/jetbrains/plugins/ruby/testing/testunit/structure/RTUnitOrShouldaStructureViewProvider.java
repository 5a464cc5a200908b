/*
 * Picks the structure view for Ruby files that TestUnitUtil accepts as Test::Unit test files, and
 * returns null for every other file. For a test file it looks up the file's module and that
 * module's Ruby SDK once. It then checks whether a Shoulda gem is installed: if so the builder
 * yields a Shoulda model, otherwise a Test::Unit model whose test-closure support depends on
 * whether the activesupport gem is installed. Both gem checks answer yes when no SDK is found, so
 * a file outside any module gets the Shoulda view.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.structure.ShouldaStructureViewModel;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitOrShouldaStructureViewProvider implements RubyFileStructureViewProvider {

  @Override
  @Nullable
  public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
    if (isInTestUnitFile(file)) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      // With no module the SDK lookup is skipped, and the resulting null SDK makes both gem checks
      // below pass.
      final Sdk moduleSdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
      if (canShouldaBeAvailableIn(module, moduleSdk)) {
        return new TreeBasedStructureViewBuilder() {
          @Override
          @NotNull
          public StructureViewModel createStructureViewModel(@Nullable final Editor editor) {
            // The model is created lazily by the builder, once per request, for the given editor,
            // which may be null; the file comes from the outer call.
            return new ShouldaStructureViewModel(file, editor);
          }
        };
      }
      // Evaluated before the anonymous builder is created, so the gem search runs once here and
      // every model the builder makes reuses the captured flag.
      final boolean allowTestClosureSyntax = canActiveSupportBeAvailableIn(module, moduleSdk);
      return new TreeBasedStructureViewBuilder() {
        @Override
        @NotNull
        public StructureViewModel createStructureViewModel(@Nullable final Editor editor) {
          return new RTUnitStructureViewModel(file, editor, allowTestClosureSyntax);
        }
      };
    }
    return null;
  }

  /**
   * Returns false only when an SDK is known and none of the names in SHOULDA_GEM_NAMES resolves to
   * a gem for it; the loop stops at the first match. With a null SDK no search runs and the answer
   * is true.
   */
  private static boolean canShouldaBeAvailableIn(@Nullable final Module module, @Nullable final Sdk moduleSdk) {
    if (moduleSdk != null) {
      boolean gemInstalled = false;
      for (String gemName : ShouldaUtil.SHOULDA_GEM_NAMES) {
        final GemInfo shouldaGem = GemSearchUtil.findGem(module, moduleSdk, gemName);
        if (shouldaGem != null) {
          gemInstalled = true;
          break;
        }
      }
      if (!gemInstalled) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same rule for the single gem named activesupport: false only when an SDK is known and that gem
   * is not found for it.
   */
  private static boolean canActiveSupportBeAvailableIn(@Nullable final Module module,
                                                       @Nullable final Sdk moduleSdk) {
    if (moduleSdk != null) {
      final GemInfo activesupportGem = GemSearchUtil.findGem(module, moduleSdk, "activesupport");
      if (activesupportGem == null) {
        return false;
      }
    } 
    return true;
  }

  /**
   * Protected, so subclasses can change which files get these views; the test uses only the file's
   * virtual file.
   */
  protected boolean isInTestUnitFile(@NotNull RFile file) {
    return TestUnitUtil.isFileWithValidTestUnitFileName(file.getVirtualFile());
  }
}
