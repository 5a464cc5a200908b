/*
 * Serves as the top-level PSI file of an ERB template while meeting the Ruby file contract by
 * forwarding most Ruby queries to the Ruby-language PSI tree held by the same view provider. Each
 * delegating method looks that tree up anew through getInnerRubyFile, so nothing is cached here
 * and results follow the provider's current Ruby tree. Apart from that lookup, only the file type,
 * visitor dispatch, toString, checkHashes, getPragmas and getReferenceEx are answered locally.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ERbFileImpl extends PsiFileImpl implements ERbFile {

  public ERbFileImpl(final FileViewProvider viewProvider) {
    // The same ERB_FILE type is passed as both element type and content element type, so the file
    // node and its content share one root type.
    super(ERbElementTypes.ERB_FILE, ERbElementTypes.ERB_FILE, viewProvider);
  }

  @Override
  public String toString() {
    return "ERbFile:" + getName();
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors are routed to visitERbFile rather than a generic callback; any other visitor
    // gets the ordinary visitFile.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitERbFile(this);
    }
    else {
      visitor.visitFile(this);
    }
  }

  /**
   * Reports the ERB file type directly rather than asking the inner Ruby file.
   */
  @NotNull
  public FileType getFileType() {
    return ERbFileType.ERB;
  }

  @NotNull
  public RFile getInnerRubyFile() {
    // Fetches the Ruby-language root from the view provider and casts it; if that root is some
    // other type the cast throws, and every delegating method below depends on this lookup.
    return (RFile)getViewProvider().getPsi(RubyLanguage.INSTANCE);
  }
  
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    return getInnerRubyFile().getCompoundStatement();
  }

  public List<RPsiElement> getStatements() {
    return getInnerRubyFile().getStatements();
  }

  @Nullable
  public RContainer getParentContainer() {
    return getInnerRubyFile().getParentContainer();
  }

  @Nullable
  public String getPresentableLocation() {
    return getInnerRubyFile().getPresentableLocation();
  }

  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    return getInnerRubyFile().getStructureElements();
  }

  @NotNull
  public List<RequireInfo> getRequires() {
    return getInnerRubyFile().getRequires();
  }

  /**
   * Always reports success without checking anything.
   */
  public boolean checkHashes() {
    return true;
  }

  public Collection<VirtualFile> getLoadPath() {
    return getInnerRubyFile().getLoadPath();
  }

  @NotNull
  public Map<String, String> getPragmas() {
    return Collections.emptyMap();
  }

  @Nullable
  public LanguageLevel getLanguageLevel() {
    return getInnerRubyFile().getLanguageLevel();
  }

  @NotNull
  public List<RField> getFieldsDeclarations() {
    return getInnerRubyFile().getFieldsDeclarations();
  }

  @NotNull
  public List<RConstant> getConstantDeclarations() {
    return getInnerRubyFile().getConstantDeclarations();
  }

  @NotNull
  public List<RGlobalVariable> getGlobalVarDefinitions() {
    return getInnerRubyFile().getGlobalVarDefinitions();
  }

  @NotNull
  public Scope getScope() {
    return getInnerRubyFile().getScope();
  }

  @NotNull
  public RControlFlow getControlFlow() {
    return getInnerRubyFile().getControlFlow();
  }

  @NotNull
  public FQN getFQN() {
    return getInnerRubyFile().getFQN();
  }

  @NotNull
  public FQN getFQNWithNesting() {
    return getInnerRubyFile().getFQNWithNesting();
  }

  /**
   * The flag is ignored: the result is the file's plain reference whatever value is passed.
   */
  public PsiReference getReferenceEx(final boolean ignoreParamDefs) {
    return getReference();
  }

  public Type getSymbolType() {
    return getInnerRubyFile().getSymbolType();
  }
}
