/*
 * Completes and resolves environment names, meaning the Ruby files in the Rails environments
 * folder, without their extension. The completion list also offers the assets root's folder name.
 * Rename handling keeps the argument written without its ".rb" extension.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;

public class GroupRefParam extends ParamDefBase {

  @Override
  public String handleRename(@NotNull final RubyCallArgumentContext context, @NotNull final String newName) {
    // Only a trailing ".rb" is cut, so "staging.rb" becomes "staging". Because indexOf finds the
    // first occurrence, "a.rb.rb" gives pos 1, not 5, and is returned unchanged.
    final int pos = newName.indexOf(".rb");

    return pos >= 0 && pos == newName.length() - 3 ? newName.substring(0, pos) : newName;
  }

  @Override
  public void processAllVariants(@NotNull final RubyCallArgumentContext context,
                                 @NotNull final Consumer<LookupElement> elementsConsumer) {

    final RailsApp app = railsApp(context);

    if (app == null) {
      return;
    }

    final VirtualFile environments = app.getEnvironmentsRoot();
    if (environments == null) {
      return;
    }

    processFiles(
            context.getProject(),
            environments,
            item -> {
              final String name = item.getName();
              // The length check keeps names shorter than three characters out, where indexOf
              // returning -1 could equal length - 3 for a name such as "rb".
              if (name.length() >= 3 && name.indexOf(".rb") == name.length() - 3) {
                final String variant = item.getNameWithoutExtension();
                elementsConsumer.consume(
                        createLookupItem(
                                context,
                                variant,
                                LookupItemType.Symbol,
                                FileTypeManager.getInstance().getFileTypeByFile(item).getIcon()));
              }
            }
    );

    final VirtualFile assets = app.getAssetsRoot();
    // Offered only when the assets root exists and is a directory; its own folder name becomes the
    // completion value.
    if (assets != null && assets.isDirectory()) {
      elementsConsumer.consume(createLookupItem(context, assets.getName(), LookupItemType.Symbol, RubyIcons.Ruby.Ruby));
    }
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    final RailsApp app = railsApp(context);

    if (app == null) {
      return null;
    }

    final VirtualFile environments = app.getEnvironmentsRoot();

    if (environments == null) {
      return null;
    }

    final String text = elementText(context);
    // The argument text "production" is looked up as "production.rb" directly under the
    // environments folder, so nested paths resolve relative to it.
    final VirtualFile environmentConfigFile = environments.findFileByRelativePath(text + ".rb");

    return findPsiFile(context, environmentConfigFile);
  }
}
