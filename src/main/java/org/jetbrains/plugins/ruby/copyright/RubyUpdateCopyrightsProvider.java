package org.jetbrains.plugins.ruby.copyright;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.TreeTraversal;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import com.maddyhome.idea.copyright.psi.UpdateCopyright;
import com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider;
import com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public final class RubyUpdateCopyrightsProvider extends UpdateCopyrightsProvider {
  @Override
  public UpdateCopyright createInstance(Project project, Module module, VirtualFile file, FileType base, CopyrightProfile options) {
    return new UpdatePsiFileCopyright(project, module, file, options) {
      @Override
      protected boolean accept() {
        return getFile() instanceof RFile;
      }

      @Override
      protected void scanFile() {
        // Walks leaves depth-first and stops at the first leaf that is neither a comment nor
        // whitespace, so only the header comments before any code are collected.
        List<PsiComment> comments = SyntaxTraverser.psiTraverser(getFile())
          .withTraversal(TreeTraversal.LEAVES_DFS).traverse()
          .takeWhile(Conditions.instanceOf(PsiComment.class, PsiWhiteSpace.class)).filter(PsiComment.class)
          .toList();
        PsiElement anchor;
        if (comments.isEmpty()) {
          // With no header comments, the anchor is the very first leaf of the file.
          anchor = PsiTreeUtil.getDeepestFirst(getFile());
        }
        else {
          // The anchor is the first visible leaf after the last header comment; a file made only
          // of comments has no such leaf and falls back to its deepest last leaf.
          anchor = Optional.ofNullable(ContainerUtil.getLastItem(comments))
            .map(PsiTreeUtil::nextVisibleLeaf)
            .orElseGet(() -> PsiTreeUtil.getDeepestLast(getFile()));
        }
        int index = ContainerUtil.lastIndexOf(comments, RubyPsiUtil::isPragmaComment);
        checkComments(anchor, true, comments.subList(Math.max(0, index + 1), comments.size()));
      }
    };
  }

  @Override
  public @NotNull LanguageOptions getDefaultOptions() {
    final LanguageOptions options = new LanguageOptions();
    options.setBlock(false);
    options.setFileTypeOverride(3);
    options.setPrefixLines(false);
    return options;
  }
}
