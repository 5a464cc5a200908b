/*
 * Implements the parse-tree element for a Ruby method definition, backed either by an AST node or
 * by a stub. Accessors with stub data (argument infos, annotation data, summary) read the green
 * stub when one is present and otherwise work from the parse tree. Annotation data and YARD tags
 * built from the tree are cached with this element as their dependency. The comment return type,
 * yield parameter types, option infos and deprecation all go through getAnnotationData, so they
 * follow the stub-or-tree choice made there.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiComment;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RStubBasedContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStubBase;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public abstract class RMethodBase<T extends RMethodStubBase<?>> extends RStubBasedContainerBase<T> implements RMethod, RFormatStructureElement, RWrapLastChild {

  /**
   * Covers both the parenthesised and the command form of an argument list, so getArgumentList
   * finds either one.
   */
  public static final TokenSet TS_ARGUMENT_LISTS = TokenSet.create(new IElementType[]{RubyElementTypes.FUNCTION_ARGUMENT_LIST, RubyElementTypes.COMMAND_ARGUMENT_LIST});

  public RMethodBase(ASTNode node) {
    super(node);
  }

  protected RMethodBase(T stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  @Nullable
  public RName getMethodName() {
    return PsiTreeUtil.getChildOfType(this, RName.class);
  }

  @Override
  @Nullable
  @SuppressWarnings("deprecation")
  public RArgumentList getArgumentList() {
    // Index 0 takes the first child whose element type is in TS_ARGUMENT_LISTS; the cast relies on
    // that child's element being an RArgumentList.
    return (RArgumentList)RubyPsiUtil.getChildByFilter(this, TS_ARGUMENT_LISTS, 0);
  }

  @Override
  public String getPresentableName(boolean addArgs) {
    // presentation flags for RMethodPresentationUtil.formatName
    int flags = 257;
    // 0x80 is OR-ed into the base flags 257 only when arguments are requested; the other bits stay
    // the same either way.
    if (addArgs) flags |= 0x80;
    return RMethodPresentationUtil.formatName(this, flags);
  }

  @Override
  public Icon getIcon(int flags) {
    return RMethodPresentationUtil.getIcon(this, flags);
  }

  @Override
  public ItemPresentation getPresentation() {
    return RMethodPresentationUtil.getPresentation(this);
  }

  @Override
  public List<RArgument> getArguments() {
    final RArgumentList arglist = getArgumentList();
    // A method with no argument list child yields an empty list rather than null.
    return arglist != null ? arglist.getArguments() : Collections.emptyList();
  }

  @Override
  @NotNull
  public List<ArgumentInfo> getArgumentInfos() {
    //first from stub
    final T stub = getGreenStub();
    // When a stub exists, argument infos come from it, so the AST does not have to be loaded.
    if (stub != null) {
      return stub.getArgumentInfos();
    }
    final RArgumentList list = getArgumentList();
    return list != null ? list.getArgumentInfos() : Collections.emptyList();
  }

  @Override
  @NotNull
  public MethodAnnotationData getAnnotationData() {
    final T stub = getGreenStub();
    if (stub != null) {
      return stub.getAnnotationData();
    }
    else {
      // Without a stub the data is built from the tree once and reused until this element changes.
      return CachedValuesManager.getCachedValue(this, (() -> CachedValueProvider.Result.create(AnnotationsHelper.createFromPsi(this), this)));
    }
  }

  @Override
  @Nullable
  public RType getReturnTypeFromComment() {
    final SerializableType castData = getCommentReturnType();
    RType type = castData.getType(getProject(), this);
    // A typed symbol type named exactly "String" is swapped for the factory's string type bound to
    // this element; other types pass through unchanged.
    if (type instanceof RSymbolType && type.isTyped() && "String".equals(type.getName())) {
      return RTypeFactory.createStringType(this);
    }
    // The empty-type sentinel becomes null, so callers see null for "no comment type".
    return type != REmptyType.INSTANCE ? type : null;
  }

  @Override
  @NotNull
  public SerializableType getCommentReturnType() {
    return getAnnotationData().getReturnType();
  }

  @NotNull
  @Override
  public List<YARDTag> getYARDTags() {
    return CachedValuesManager.getCachedValue(this, () -> {
      final List<PsiComment> comments = RubyCommentsUtil.getPsiComments(this);
      // The YARD parser runs only when there are comments, so an uncommented method gets an empty
      // list.
      final List<YARDTag> yardTags = comments.isEmpty() ? Collections.emptyList() : YARDParser.parse(comments);
      return CachedValueProvider.Result.create(yardTags, this);
    });
  }

  @NotNull
  @Override
  public List<SerializableType> getYieldParamTypes() {
    // Null YARD data yields an empty list instead of an exception.
    return Optional.ofNullable(getAnnotationData().getYARDMethodData())
      .map(YARDMethodData::getYieldParamTypes)
      .orElse(Collections.emptyList());
  }

  @Override
  public List<OptionInfo> getOptionInfos() {
    return Optional.ofNullable(getAnnotationData().getYARDMethodData())
      .map(YARDMethodData::getOptionInfos)
      .orElse(Collections.emptyList());
  }

  @NotNull
  @Override
  public RCompoundStatement getCompoundStatement() {
    final RBodyStatement body = PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
    // Every method node is expected to have a body child; only the assert checks this.
    assert body != null;
    return body.getCompoundStatement();
  }

  @Override
  public Type getSymbolType() {
    // Singleton methods report CLASS_METHOD; every other method reports INSTANCE_METHOD.
    return this instanceof RSingletonMethod ? Type.CLASS_METHOD : Type.INSTANCE_METHOD;
  }

  @Override
  public boolean isDeprecated() {
    MethodAnnotationData data = getAnnotationData();
    // A method is deprecated if either the Rails flag or the YARD flag is set; missing YARD data
    // counts as not deprecated.
    return data.getRailsDeprecationValue() ||
           Optional.ofNullable(data.getYARDMethodData()).map(d -> d.isDeprecated()).orElse(Boolean.FALSE);
  }

  @Nullable
  public Summary getSummary() {
    T stub = getGreenStub();
    if (stub != null)
      return stub.getSummary();
    // Without a stub, the summary is computed again on every call, because nothing caches it here.
    return SummaryUtil.computeSummaryForMethod(this);
  }
}
