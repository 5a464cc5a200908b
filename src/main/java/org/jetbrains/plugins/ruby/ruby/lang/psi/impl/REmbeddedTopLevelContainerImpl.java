/*
 * Tree element, built from a parse node or from a stub of the top-level container type, that
 * serves as the file-level container for embedded Ruby code. It has no name element and reports no
 * requires, and it identifies itself with the file symbol type. Its load path comes from its
 * containing file, and its body is its compound-statement child. The language level is chosen in
 * order: the forced VM option, then the pusher's level for this element, then the default.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RFieldConstantContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class REmbeddedTopLevelContainerImpl extends RFieldConstantContainerBase<RTopLevelContainerStub> implements StubBasedPsiElement<RTopLevelContainerStub>, RTopLevelContainer {
  public REmbeddedTopLevelContainerImpl(ASTNode node) {
    super(node);
  }

  public REmbeddedTopLevelContainerImpl(RTopLevelContainerStub stub) {
    super(stub, RubyStubElementTypes.TOP_LEVEL_CONTAINER);
  }

  @Nullable
  public RPsiElement getNameElement() {
    return null;
  }

  /**
   * Computed for the containing file rather than for this element, so embedded code uses the same
   * load path as the whole file.
   */
  public Collection<VirtualFile> getLoadPath() {
    return LoadPathUtil.getLoadPath(getContainingFile());
  }

  public List<RequireInfo> getRequires() {
    return Collections.emptyList();
  }

  /**
   * Always reports success; no hash comparison is done here.
   */
  public boolean checkHashes() {
    return true;
  }

  @NotNull
  public RCompoundStatement getCompoundStatement() {
    // A compound-statement child is expected; when assertions are off, a missing child returns
    // null despite the not-null annotation.
    final RCompoundStatement result = PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    assert result != null;
    return result;
  }

  public Type getSymbolType() {
    return Type.FILE;
  }

  @Nullable
  public LanguageLevel getLanguageLevel() {
    // A forced level overrides whatever the pusher would report for this element.
    final LanguageLevel forcedLanguageLevel = RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) return forcedLanguageLevel;

    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(this);
    return languageLevel != null ? languageLevel : LanguageLevel.DEFAULT;
  }
}
