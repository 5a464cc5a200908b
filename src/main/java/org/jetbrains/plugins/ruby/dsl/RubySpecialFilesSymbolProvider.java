/*
 * Gives special Ruby files a file-level symbol that mixes in a DSL constant. These are Gemfiles,
 * gemspecs, Capfiles and deploy files, Rakefiles, Guardfiles and Rack configs.
 * createSymbolByContainer tests the file against an ordered list of predicate and constant pairs.
 * For the first predicate that matches and whose constant resolves in the project, it returns a
 * symbol with that constant as its only mixin. Other files, and files whose constants cannot be
 * found, get null.
 */
package org.jetbrains.plugins.ruby.dsl;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.BooleanFunction;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerParamDefProvider;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtilBase;

public class RubySpecialFilesSymbolProvider extends RubySymbolProviderBase {
  /**
   * These fully qualified names are looked up in the project at resolve time. Each is used only if
   * its library's definitions can be found.
   */
  private static final FQN GEM_SPECIFICATION_FQN = FQN.of("Gem::Specification");
  private static final FQN CAPISTRANO_CONFIGURATION_FQN = FQN.of("Capistrano::Configuration");
  private static final FQN RAKE_DSL_FQN = FQN.of("Rake::DSL");
  private static final FQN GUARD_DSL_FQN = FQN.of("Guard::Dsl");
  private static final FQN RACK_DSL_FQN = FQN.of("Rack::Builder");

  /**
   * The list is checked in order, and the first entry that both matches and resolves wins. A file
   * matching two predicates gets the earlier constant.
   */
  private static final Collection<Pair<BooleanFunction<VirtualFile>, FQN>> PROVIDERS = Arrays.asList(
    Pair.<BooleanFunction<VirtualFile>, FQN>create(file -> BundlerUtil.isGemfile(file), BundlerParamDefProvider.BUNDLER_CONTEXT_FQN),
    Pair.create(GemUtil::isGemspecFile, GEM_SPECIFICATION_FQN),
    Pair.create(file -> CapistranoUtil.isCapfile(file) || CapistranoUtil.isDeployFile(file), CAPISTRANO_CONFIGURATION_FQN),
    Pair.create(RakeUtilBase::isRakeFileByNamingConventions, RAKE_DSL_FQN),
    Pair.create(RubySpecialFilesSymbolProvider::isGuardFile, GUARD_DSL_FQN),
    Pair.create(file -> RackUtil.isRackConfig(file), RACK_DSL_FQN)
  );

  @Override
  public Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull FQN fqn, @Nullable Symbol parent) {
    // Only whole files get a DSL symbol. Classes, modules and other containers inside a file fall
    // through to null.
    if (!(container instanceof PsiFile)) return null;
    final VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(container);
    // Elements with no backing virtual file, such as in-memory PSI, cannot be matched by name and
    // get null.
    if (virtualFile == null) return null;

    for (final Pair<BooleanFunction<VirtualFile>, FQN> fqnProvider : PROVIDERS) {
      if (fqnProvider.getFirst().fun(virtualFile)) {
        // If the name matches but the constant is not found, the loop moves on to the next entry
        // instead of returning.
        final Symbol dsl = SymbolUtil.findConstantByFQN(container.getProject(), fqnProvider.getSecond(), container);
        if (dsl != null) {
          // The DSL constant is the single mixin, so its members resolve inside the file as if the
          // file included it.
          return new ClassModuleSymbolWithMixins(container, null, Collections.singletonList(dsl), null, null);
        }
      }
    }

    return null;
  }

  private static boolean isGuardFile(@NotNull final VirtualFile file) {
    // The check ignores case but needs the whole name: "guardfile" matches, while "Guardfile.rb"
    // does not.
    return file.getName().equalsIgnoreCase("Guardfile");
  }

}
