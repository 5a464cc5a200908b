package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RequiresIndexExtension;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RStubBasedContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RConstantHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFieldHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RGlobalVarHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RPsiFileBase extends PsiFileImpl implements RFile {

  /**
   * Each cache below is null until first requested and reset to null on any change; volatile makes
   * a value written by one thread visible to others, though two threads may both compute and store
   * it.
   */
  private volatile List<RPsiStructureElement> myStructureElements;
  private volatile List<RConstant> myConstantDeclarations;
  private volatile List<RGlobalVariable> myGlobalVarDeclarations;
  private volatile List<RField> myFieldDeclarations;
  private volatile Map<String, String> myPragmas;
  private volatile Scope myScope;
  private volatile RControlFlow myControlFlow;

  protected RPsiFileBase(final IElementType elementType, final IElementType contentElementType, final FileViewProvider fileViewProvider) {
    super(elementType, contentElementType, fileViewProvider);
  }

  public RPsiFileBase(final FileViewProvider viewProvider) {
    super(viewProvider);
  }

  @Nullable
  public RContainer getParentContainer() {
    return null;
  }

  /**
   * Both hooks must clear the Ruby caches, or lookups after an edit would return lists built from
   * the old tree.
   */
  @Override
  public void clearCaches() {
    super.clearCaches();
    clearMyCaches();
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    clearMyCaches();
  }

  @NotNull
  public FileType getFileType() {
    return getViewProvider().getFileType();
  }

  private void clearMyCaches() {
    myStructureElements = null;
    myConstantDeclarations = null;
    myGlobalVarDeclarations = null;
    myFieldDeclarations = null;
    myPragmas = null;
    myScope = null;
    myControlFlow = null;
  }

  /**
   * Ruby visitors get the Ruby-specific callback; any other visitor is treated as visiting a plain
   * file.
   */
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRFile(this);
    } else {
      visitor.visitFile(this);
    }
  }

  public List<RPsiElement> getStatements() {
    return getCompoundStatement().getStatements();
  }

  @NotNull
  public RCompoundStatement getCompoundStatement() {
    final RCompoundStatement compoundStatement = PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);

    return compoundStatement;
  }

  @NotNull
  public final List<RPsiStructureElement> getStructureElements() {
    // Reads the field once into a local so the returned value cannot become null if another thread
    // clears the cache between the check and the return.
    List<RPsiStructureElement> elements = myStructureElements;
    if (elements == null) {
      myStructureElements = elements = RContainerUtil.getStructureElements(this, getGreenStub());
    }
    return elements;
  }

  @NotNull
  public Map<String, String> getPragmas() {
    if (myPragmas == null) {
      myPragmas = calculatePragmas();
    }

    //noinspection ConstantConditions
    return myPragmas;
  }


  @NotNull
  public List<RField> getFieldsDeclarations() {
    if (myFieldDeclarations == null) {
      myFieldDeclarations = RFieldHolderUtil.collectFieldDeclarations(this, getGreenStub());
    }

    return myFieldDeclarations;
  }

  @NotNull
  public List<RConstant> getConstantDeclarations() {
    if (myConstantDeclarations == null) {
      myConstantDeclarations = RConstantHolderUtil.collectConstantDeclarations(this, getGreenStub());
    }

    return myConstantDeclarations;
  }

  @NotNull
  public final List<RGlobalVariable> getGlobalVarDefinitions() {
    if (myGlobalVarDeclarations == null) {
      myGlobalVarDeclarations = RGlobalVarHolderUtil.collectGlobalVarDeclarations(this, getGreenStub());
    }

    return myGlobalVarDeclarations;
  }

  protected RFile getRFile() {
    return (RFile)getOriginalFile();
  }

  /**
   * Files with no virtual file have no requires. The index is used only for files with persistent
   * ids and only when the registry key is explicitly false, because the default passed to
   * Registry.is is true; in every other case the requires are computed directly from this PSI.
   */
  @NotNull
  public List<RequireInfo> getRequires() {
    final VirtualFile vf = RubyPsiUtil.getVirtualFileFromElement(this);
    if (vf == null) {
      return Collections.emptyList();
    }
    else if (vf instanceof VirtualFileWithId && !Registry.is("ruby.disable.require.processing", true)) {
      return RequiresIndexExtension.getValue(getProject(), vf);
    }
    else {
      return calculateRequireInfos(vf, this);
    }
  }

  public boolean isGlobal() {
    return false;
  }

  public Collection<VirtualFile> getLoadPath() {
    return LoadPathUtil.getLoadPath(this);
  }

  /**
   * Unlike getName-based FQN, the full name is the virtual file's name.
   */
  public String getFullName() {
    return getVirtualFile().getName();
  }

  @NotNull
  public List<String> getFullPath() {
    return Collections.singletonList(getName());
  }

  /**
   * The FQN is a single component made from the file name, and nesting adds nothing at file level,
   * so getFQNWithNesting returns the same value.
   */
  @NotNull
  public FQN getFQN() {
    return FQN.Builder.create(Collections.singletonList(getName()), false);
  }

  @NotNull
  public FQN getFQNWithNesting() {
      return getFQN();
  }

  @NotNull
  public Scope getScope() {
    if (myScope == null) {
      myScope = new ScopeImpl(this);
    }
    return myScope;
  }

  @NotNull
  public RControlFlow getControlFlow() {
    if (myControlFlow == null) {
      myControlFlow = new RControlFlowBuilder().buildControlFlow(this);
    }
    return myControlFlow;
  }

  /**
   * Precedence: a language level forced by VM options, then the level the pusher assigns to this
   * file, then LanguageLevel.DEFAULT.
   */
  @Nullable
  public LanguageLevel getLanguageLevel() {
    final LanguageLevel forcedLanguageLevel = RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) {
      return forcedLanguageLevel;
    }

    final LanguageLevel level = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(this);
    return level != null ? level : LanguageLevel.DEFAULT;
  }


  @Nullable
  public PsiReference getReferenceEx(final boolean ignoreParamDefs) {
    return getReference();
  }


  public Type getSymbolType() {
    return Type.FILE;
  }

  public boolean checkHashes() {
    return true;
  }

  @NotNull
  private Map<String, String> calculatePragmas() {
    final PsiElement deepestFirst = PsiTreeUtil.getDeepestFirst(this);

    PsiElement commentCandidate = null;
    if (deepestFirst instanceof PsiComment) {
      commentCandidate = deepestFirst;
    }
    else {
      commentCandidate = PsiTreeUtil.nextVisibleLeaf(deepestFirst);
    }

    @SuppressWarnings({"unchecked"})
    final Map<String, String> result = new THashMap();

    while (true) {
      if (commentCandidate instanceof PsiComment && RubyPsiUtil.isPragmaComment((PsiComment)commentCandidate)) {
        String text = commentCandidate.getText().substring(1);
        final List<String> split = StringUtil.split(text, ":");
        assert split.size() >= 2;

        result.put(split.get(0).trim(), split.get(1).trim());

        commentCandidate = commentCandidate.getNextSibling();
        while (commentCandidate instanceof PsiWhiteSpace) {
          commentCandidate = commentCandidate.getNextSibling();
        }
      }
      else break;
    }
    return result;
  }

  /**
   * Each require-like call becomes a RequireInfo whose path has the call type's file prefix
   * appended; calls whose path cannot be computed map to null and are filtered out, and only
   * require_relative calls are marked relative.
   */
  @NotNull
  public static List<RequireInfo> calculateRequireInfos(@NotNull final VirtualFile virtualFile, @NotNull final RPsiFileBase psiFile) {
    final Collection<RCall> requireCalls = collectRequires(psiFile);

    return requireCalls.stream()
      .map(it -> {
        final String requirePath = RFileUtil.getRequirePath(virtualFile, it);
        if (requirePath == null) return null;

        final RubyCallType type = it.getCallType();
        final String filePrefix = type instanceof RubyFileCallType ? ((RubyFileCallType)type).getPrefix() : null;
        final boolean isRelative = type == RubyCallTypes.REQUIRE_RELATIVE_CALL;

        return new RequireInfo(RFileUtil.appendPrefix(requirePath, filePrefix), isRelative);
      })
      .filter(it -> it != null)
      .collect(Collectors.toList());
  }

  /**
   * Uses the green stub when present, walking structure elements and recursing into nested
   * containers; without a stub it visits the full PSI tree instead. Non-file containers are
   * assumed to be stub-based.
   */
  private static List<RCall> collectRequires(RContainer psiContainer) {
    final List<RCall> requires = new ArrayList<>();

    final StubElement stub = psiContainer instanceof RPsiFileBase ?
                                 ((RPsiFileBase)psiContainer).getGreenStub()
                                                                       : ((RStubBasedContainerBase)psiContainer).getGreenStub();

    if (stub != null) {
      final List<RPsiStructureElement> structureElements = psiContainer.getStructureElements();
      for (RPsiStructureElement element : structureElements) {
        if (element instanceof RCall && ((RCall)element).getCallType() instanceof RubyFileCallType) {
          requires.add((RCall)element);
        }
        if (element instanceof RContainer) {
          requires.addAll(collectRequires((RContainer)element));
        }
      }
    }
    else {
      // These overrides do not call super, so the recursive walk stops at each call or array
      // indexing and never looks for requires nested inside their arguments.
      psiContainer.accept(new RubyRecursiveElementVisitor() {
        @Override
        public void visitRCall(RCall call) {
          //no need to go deeper
          final RubyCallType type = call.getCallType();
          if (type instanceof RubyFileCallType) {
            requires.add(call);
          }
        }

        @Override
        public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
          //no need to go deeper
          final RubyCallType type = arrayIndexing.getCallType();
          if (type instanceof RubyFileCallType) {
            requires.add(arrayIndexing);
          }
        }
      });
    }

    return requires;
  }
}
