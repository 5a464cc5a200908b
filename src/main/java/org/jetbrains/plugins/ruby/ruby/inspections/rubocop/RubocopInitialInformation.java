/*
 * Wraps an SDK and the PSI file being edited, and derives what is needed to run RuboCop on the
 * editor's current text over standard input: the directory to run in, the file name to report, the
 * gem execution context and the document bytes. Scratch files run from the project base directory
 * under the fixed name scratch.rb. Other files run from their content root, or from their parent
 * directory if they have none, under their path relative to that root.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;

public class RubocopInitialInformation {
  @NotNull
  private final Sdk mySdk;
  @NotNull
  private final PsiFile myPsiFile;

  RubocopInitialInformation(@NotNull Sdk sdk, @NotNull PsiFile psiFile) {
    mySdk = sdk;
    myPsiFile = psiFile;
  }

  @NotNull
  public Sdk getSdk() {
    return mySdk;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myPsiFile.getVirtualFile();
  }

  /**
   * Returns root under which file at {@link #myPsiFile}. In case of scratch this is host project's
   * base folder
   *
   * @return a root under which rubocop should be run
   */
  @Nullable
  public VirtualFile getLintRoot() {
    if (isScratchFile()) {
      return getProject().getBaseDir();
    }

    final VirtualFile virtualFile = getVirtualFile();
    // Passing false makes the lookup ignore exclusion, so files in excluded folders still resolve
    // to their content root.
    final VirtualFile contentRoot = ProjectFileIndex.getInstance(getProject()).getContentRootForFile(virtualFile, false);
    return contentRoot == null ? virtualFile.getParent() : contentRoot;
  }

  @Nullable
  public RubyGemExecutionContext getGemExecutionContext() {
    // The model, the module and the PSI-based lookups are read under a read lock; the result is
    // null when tryCreate yields no context.
    return ReadAction.compute(() -> {
      final RubocopLinterModel linterModel = RubocopLinterModel.getModel(getProject());

      return ObjectUtils
        .doIfNotNull(RubyGemExecutionContext.tryCreate(mySdk, getModule(), linterModel.getGemName()),
                     gemContext -> gemContext.withWorkingDir(getLintRoot())
                       .withGemScriptName(linterModel.getGemScriptName())
                       .withArguments("--format", "json", "--force-exclusion", "--stdin", getFileName()));
    });
  }

  /**
   * Returns name under which the file can be found relatively to {@link #getLintRoot()}. In case
   * of scratch file returns "scratch.rb"
   *
   * @return filane under which the file being modified can be found.
   */
  @NotNull
  public String getFileName() {
    if (isScratchFile()) {
      return "scratch.rb";
    }

    final VirtualFile lintRoot = getLintRoot();
    final VirtualFile virtualFile = getVirtualFile();
    if (lintRoot == null) {
      return virtualFile.getName();
    }

    final String relativePath = VfsUtilCore.getRelativePath(virtualFile, lintRoot);
    // Falls back to the bare name when the file is not under the lint root.
    return relativePath == null ? virtualFile.getName() : relativePath;
  }

  private boolean isScratchFile() {
    return ScratchUtil.isScratch(getVirtualFile());
  }

  @NotNull
  public Project getProject() {
    return myPsiFile.getProject();
  }

  public boolean isValid() {
    // Wrapped in a read action so the check can be called from background threads.
    return ReadAction.compute(myPsiFile::isValid);
  }

  public byte[] getSourceFileBytes() {
    // Document text always uses \n; it is converted to the file's own separator and encoded in the
    // file's charset, so the bytes match what would be on disk.
    String documentText = getDocument().getText();
    String lineSeparator = FileDocumentManager.getInstance().getLineSeparator(getVirtualFile(), getProject());
    if (!lineSeparator.equals("\n")) {
      documentText = StringUtil.convertLineSeparators(documentText, lineSeparator);
    }

    return documentText.getBytes(getVirtualFile().getCharset());
  }

  @Nullable
  public Module getModule() {
    // Null when the file belongs to no module; getGemExecutionContext passes this value on to
    // tryCreate.
    return ModuleUtilCore.findModuleForPsiElement(myPsiFile);
  }

  @NotNull
  public Document getDocument() {
    final Document document = PsiDocumentManager.getInstance(getProject()).getDocument(myPsiFile);
    assert document != null;
    return document;
  }
}
