/*
 * Describes a call argument that is a path under the Rails public directory: completion lists the
 * files below that root, and resolution finds the named file there. Both do nothing when the
 * public root cannot be found.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;

public class UrlRefParam extends ParamDefBase {

  @Override
  @Nullable
  public PsiFile resolveReference(@NotNull RubyCallArgumentContext context) {
    String fileRelativeName = elementText(context);

    // Completion offers names with a leading slash, so one slash is stripped to make the path
    // relative; /images/logo.png becomes images/logo.png.
    if (!fileRelativeName.isEmpty() && fileRelativeName.charAt(0) == '/') {
      fileRelativeName = fileRelativeName.substring(1);
    }
    final VirtualFile root = getPublicRoot(context);
    if (root == null) {
      return null;
    }
    return findPsiFile(context, root.findFileByRelativePath(fileRelativeName));
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
    final VirtualFile publicRoot = getPublicRoot(context);
    if (publicRoot == null) {
      return;
    }

    final String publicRootPath = publicRoot.getPath();
    final int publicRootLength = publicRootPath.length();
    processFiles(context.getProject(), publicRoot, file -> {
      // Cutting off the root path's length leaves the part after the root, starting with a slash:
      // root /app/public and file /app/public/images/a.png give /images/a.png.
      final String name = file.getPath().substring(publicRootLength);
      elementsConsumer.consume(createLookupItem(context, name, LookupItemType.String, FileTypeManager.getInstance().getFileTypeByFile(file).getIcon()));
    });
  }

  @Nullable
  private static VirtualFile getPublicRoot(RubyCallArgumentContext context) {
    return railsStdPathsFile(context, "getPublicRootURL");
  }
}
