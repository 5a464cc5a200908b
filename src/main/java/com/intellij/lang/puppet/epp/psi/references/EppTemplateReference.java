/*
 * Lets a Puppet template path be resolved and completed one segment at a time. The first segment
 * names a module: it resolves to the root directory of every module with that name, and completion
 * offers the current module and its dependencies. The second segment is looked up inside each
 * matching module's templates folder. Any later segment uses the default FileReference handling.
 */
package com.intellij.lang.puppet.epp.psi.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.ide.completion.PuppetLookupElements;
import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.lang.puppet.project.PuppetModule;
import com.intellij.lang.puppet.project.PuppetProjectManager;
import com.intellij.lang.puppet.psi.references.PuppetNamedReference;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EppTemplateReference extends FileReference implements PuppetNamedReference {
  public static final String TEMPLATES_DIR = "templates";

  public EppTemplateReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }

  @NotNull
  private Project getProject() {
    return getElement().getProject();
  }

  private PsiManager getPsiManager() {
    return getElement().getManager();
  }

  @Override
  @NotNull
  protected ResolveResult[] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    // Only the first segment is resolved by module name. Later segments use the default lookup,
    // and for index 1 that lookup searches the directories that getContexts returns.
    if (getIndex() > 0) return super.innerResolve(caseSensitive, containingFile);

    // Several modules can share a name, so each root directory found becomes its own resolve
    // result and the reference may resolve to more than one target.
    Collection<PuppetModule> modules = PuppetProjectManager.getInstance(getProject()).findModules(getText());
    if (modules.isEmpty()) return ResolveResult.EMPTY_ARRAY;

    List<PsiDirectory> result = new ArrayList<>();
    PsiManager psiManager = getPsiManager();
    for (PuppetModule module : modules) {
      PsiDirectory directory = psiManager.findDirectory(module.getRoot());
      // A module root with no PSI directory is skipped, so it adds no result.
      if (directory != null) result.add(directory);
    }
    return PsiElementResolveResult.createResults(result);
  }

  @Override
  @NotNull
  protected Collection<PsiFileSystemItem> getContexts() {
    // For "apache/vhost.epp", the segment "vhost.epp" has index 1 and is searched in the templates
    // folder of every module named "apache", not in the module root that segment 0 resolved to.
    // Other indexes keep the default contexts.
    if (getIndex() != 1) return super.getContexts();

    FileReferenceSet fileReferenceSet = getFileReferenceSet();
    FileReference contextRef = fileReferenceSet.getReference(0);
    PsiElement sourceElement = fileReferenceSet.getElement();
    PsiManager psiManager = sourceElement.getManager();
    // A reference at index 1 implies that the set also holds one at index 0.
    assert contextRef != null;
    ArrayList<PsiFileSystemItem> result = new ArrayList<>();
    for (PuppetModule puppetModule : PuppetProjectManager.getInstance(getElement().getProject()).findModules(contextRef.getText())) {
      VirtualFile moduleRoot = puppetModule.getRoot();
      VirtualFile templatesDir = moduleRoot.findChild(TEMPLATES_DIR);
      // A module with no valid templates directory gives no context, so the second segment cannot
      // resolve inside it.
      if (templatesDir != null && templatesDir.isValid() && templatesDir.isDirectory()) {
        PsiDirectory psiDirectory = psiManager.findDirectory(templatesDir);
        if (psiDirectory != null) result.add(psiDirectory);
      }
    }
    return result;
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    // Later segments complete file names from their contexts, and only the first segment offers
    // module names.
    if (getIndex() > 0) return super.getVariants();
    List<LookupElement> lookups = getModulesLookups();
    return lookups.toArray(LookupElement.EMPTY_ARRAY);
  }

  private List<LookupElement> getModulesLookups() {
    // The original file is used so that completion, which runs on a copy of the file, still
    // reaches the real file on disk, which may be null.
    VirtualFile virtualFile = getElement().getContainingFile().getOriginalFile().getVirtualFile();
    if (virtualFile == null) return Collections.emptyList();
    PuppetEntity currentEntity = PuppetProjectManager.getInstance(getProject()).findModuleOrEnvironmentForFile(virtualFile);
    // A file outside any module or environment gets no module suggestions.
    if (currentEntity == null) return Collections.emptyList();
    List<LookupElement> result = new ArrayList<>();
    // When the file sits in a module, that module is listed before its dependencies. An
    // environment contributes only its dependencies.
    if (currentEntity instanceof PuppetModule) {
      result.add(PuppetLookupElements.forModule((PuppetModule)currentEntity));
    }
    for (PuppetModule puppetModule : currentEntity.getDependencies()) {
      result.add(PuppetLookupElements.forModule(puppetModule));
    }
    return result;
  }

  @NotNull
  public String getPresentableName() {
    return PuppetBundle.message("epp.file.reference.name");
  }
}
