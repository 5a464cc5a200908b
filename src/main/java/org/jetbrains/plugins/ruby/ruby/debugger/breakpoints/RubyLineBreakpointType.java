/*
 * Defines the Ruby line breakpoint type for the IntelliJ debugger: it decides which lines of Ruby
 * or template-language files accept a breakpoint, and it offers per-line variants. canPutAt
 * filters lines by looking at the PSI leaves on them. getLineBlocks walks the control-flow holders
 * that RubyLocationMapper finds for a line and collects the code blocks tied to that line.
 * computeVariants turns those blocks into variants and stores each block's ordinal in the
 * breakpoint properties. getHighlightRange later rebuilds the same block list and indexes it by
 * that ordinal, so both calls rely on getLineBlocks returning blocks in the same order.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.SmartList;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebuggerEditorsProvider;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyLocationMapper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RubyLineBreakpointType extends XLineBreakpointType<RubyLineBreakpointProperties> {

  public RubyLineBreakpointType() {
    super("ruby-line", RBundle.message("ruby.debugger.line.breakpoint.title"));
  }

  /**
   * Accepts a line only in an RFile or a file with a template-language view provider, only when
   * its document exists, and only when at least one leaf on the line qualifies as the start of a
   * Ruby construct.
   */
  public boolean canPutAt(@NotNull final VirtualFile file, final int line, @NotNull final Project project) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) return false;

    if (!(psiFile instanceof RFile) && !(psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider)) {
      return false;
    }

    final Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return false;

    // For every line after the first, the element at the end of the previous line is checked. The
    // line is rejected when that element is a whitespace node whose text is not blank after
    // trimming. Uninitialized projects are rejected here too.
    if (line > 0) {
      if (!project.isInitialized()) return false;

      final PsiElement prev = psiFile.findElementAt(document.getLineEndOffset(line - 1));
      if (prev instanceof PsiWhiteSpace && !StringUtil.isEmpty(prev.getText().trim())) return false;
    }

    final Ref<Boolean> containsRubyElement = Ref.create(false);
    // The callback returns true to keep scanning the line and false to stop once a qualifying leaf
    // has been recorded.
    XDebuggerUtil.getInstance().iterateLine(project, document, line, element -> {
      // Whitespace and any leaf inside a comment never make a line eligible.
      if (element instanceof PsiWhiteSpace || PsiTreeUtil.getParentOfType(element, PsiComment.class, false) != null) {
        return true;
      }

      RPsiElement rParent = PsiTreeUtil.getParentOfType(element, RPsiElement.class, false);
      if (rParent != null) {
        // In template-language files, any leaf with a Ruby ancestor is enough to make the line
        // eligible.
        if (!(psiFile instanceof RFileImpl)) {
          //template language file
          containsRubyElement.set(true);
          return false;
        }
        // In plain Ruby files, a leaf counts only if it is the first leaf of its nearest Ruby
        // ancestor. The last leaf of a hash association list also counts, so a line holding just
        // the closing brace of a multi-line hash literal can still take a breakpoint.
        boolean canPut = PsiTreeUtil.getDeepestFirst(rParent) == element
                || ((rParent instanceof RAssocList) && PsiTreeUtil.getDeepestLast(rParent) == element);
        if (canPut) {
          containsRubyElement.set(true);
          return false;
        }
      }

      return true;
    });
    return containsRubyElement.get();
  }

  @Override
  @Nullable
  public RubyLineBreakpointProperties createBreakpointProperties(@NotNull final VirtualFile file, final int line) {
    return new RubyLineBreakpointProperties();
  }

  private static boolean isGoodBlock(@NotNull RCodeBlock block, @NotNull Document document, int line) {
    RBlockArgumentList blockArgumentList = block.getBlockArguments();
    if (blockArgumentList != null &&
        blockArgumentList.getArgumentInfos(true)
            .stream()
            .anyMatch((argInfo) -> argInfo.getType() == ArgumentInfo.Type.PREDEFINED || argInfo.getType() == ArgumentInfo.Type.NAMED)) {
      return true;// it's lambda
    }
    RCompoundStatement bodyStatement = block.getCompoundStatement();
    // Assumes the block always has a compound statement.
    return document.getLineNumber(bodyStatement.getTextRange().getStartOffset()) == line;
  }

  /**
   * Depth-first and pre-order: each qualifying block is added before the blocks nested inside it.
   * The method recurses into every block, even ones that do not qualify, so an inner block on the
   * line is still found inside an outer block that starts elsewhere. Returns an empty list when
   * the file has no document.
   */
  @NotNull
  private static List<RCodeBlock> doGetLineBlocks(@NotNull ControlFlowHolder holder, @NotNull RubyLocationMapper locationProducer,
                                                  @NotNull VirtualFile file, int line) {
    List<PsiElement> elements = locationProducer.getElementsByControlFlowHolder(holder);
    List<RCodeBlock> lineBlocks = new ArrayList<>();
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return lineBlocks;
    if (elements != null) {
      for (PsiElement element : elements) {
        if (!(element instanceof RCodeBlock)) continue;
        RCodeBlock block = (RCodeBlock)element;
        if (isGoodBlock(block, document, line)) {
          lineBlocks.add(block);
        }
        lineBlocks.addAll(doGetLineBlocks(block, locationProducer, file, line));
      }
    }
    return lineBlocks;
  }

  /**
   * Returns null when the mapper finds no control-flow holder for the line, which is different
   * from an empty list of blocks.
   */
  @Nullable
  public static List<RCodeBlock> getLineBlocks(@NotNull Project project, @NotNull VirtualFile file, int line) {
    RubyLocationMapper locationProducer = new RubyLocationMapper(line, file, project);
    ControlFlowHolder holder = locationProducer.getControlFlowHolder();
    if (holder == null) return null;
    return doGetLineBlocks(holder, locationProducer, file, line);
  }

  /**
   * The first variant always covers the whole line and carries ordinal -1. Each block variant gets
   * the next ordinal, and the counter advances only when a block has a source position.
   */
  @Override
  @NotNull
  public List<? extends XLineBreakpointType.XLineBreakpointVariant> computeVariants(@NotNull Project project, @NotNull
      XSourcePosition position) {
    List<XLineBreakpointType.XLineBreakpointVariant> result = new SmartList<>();
    result.add(new RubyLineBreakpointVariant(position));
    List<RCodeBlock> blocks = getLineBlocks(project, position.getFile(), position.getLine());
    int ordinal = 0;
    if (blocks != null) {
      for (RCodeBlock block : blocks) {
        XSourcePositionImpl blockPosition = XSourcePositionImpl.createByElement(block);
        if (blockPosition != null) {
          result.add(new RubyLineBreakpointVariant(blockPosition, block, ordinal++));
        }
      }
    }
    // The "all" variant is offered only when at least one block variant exists alongside the plain
    // line variant.
    if (result.size() > 1) {
      result.add(new XLineBreakpointAllVariant(this, position));
    }
    return result;
  }

  @Override
  @Nullable
  public RubyLineBreakpointProperties createProperties() {
    return new RubyLineBreakpointProperties();
  }

  @Override
  @Nullable
  public XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<RubyLineBreakpointProperties> breakpoint,
                                                     @NotNull Project project) {
    return new RubyDebuggerEditorsProvider();
  }

  public List<XBreakpointGroupingRule<XLineBreakpoint<RubyLineBreakpointProperties>, ?>> getGroupingRules() {
    return XDebuggerUtil.getInstance().getGroupingByFileRuleAsList();
  }

  @Override
  public String getBreakpointsDialogHelpTopic() {
    return "reference.dialogs.breakpoints";
  }

  /**
   * Each variant carries the block it targets, or null for the whole-line variant, together with
   * that block's position in the getLineBlocks list.
   */
  public class RubyLineBreakpointVariant extends XLineBreakpointType.XLineBreakpointAllVariant {

    private final int myBlockOrdinal;
    private final PsiElement myElement;

    public RubyLineBreakpointVariant(XSourcePosition lambdaPosition) {
      super(RubyLineBreakpointType.this, lambdaPosition);
      myBlockOrdinal = -1;
      myElement = null;
    }

    public RubyLineBreakpointVariant(@NotNull XSourcePosition lambdaPosition, @NotNull PsiElement element, int blockOrdinal) {
      super(RubyLineBreakpointType.this, lambdaPosition);
      myElement  = element;
      myBlockOrdinal = blockOrdinal;
    }

    @Override
    @Nullable
    public RubyLineBreakpointProperties createProperties() {
      // The properties record the chosen ordinal, so the breakpoint later knows which block to
      // highlight. A value of -1 marks the whole-line choice.
      RubyLineBreakpointProperties properties = (RubyLineBreakpointProperties)super.createProperties();
      assert properties != null;
      properties.setBlockOrdinal(myBlockOrdinal);
      return properties;
    }

    @Override
    @Nullable
    public TextRange getHighlightRange() {
      // A null range leaves the line variant with no highlight range of its own.
      return myElement != null ? myElement.getTextRange() : null;
    }

    @Override
    @NotNull
    public String getText() {
      // Block text is cut to at most 100 characters, with the ellipsis placed at the end.
      return myElement != null ? StringUtil.shortenTextWithEllipsis(myElement.getText(), 100, 0) : "Line";
    }

    @Override
    public Icon getIcon() {
      return myElement != null ? RubyIcons.Ruby.Debugger.BlockBreakpoint : AllIcons.Debugger.Db_set_breakpoint;
    }
  }

  /**
   * Clips a range to the text of one document line. For example, a block spanning offsets 40–120
   * on a line covering 50–80 yields 50–80. The intersection can be null when the two do not
   * overlap. The range is returned unchanged when the file or its document is unavailable.
   */
  @Nullable
  public static TextRange intersectWithLine(@Nullable TextRange range, @Nullable PsiFile file, int line) {
    if (range != null && file != null) {
      Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
      if (document != null) {
        range = range.intersection(DocumentUtil.getLineTextRange(document, line));
      }
    }
    return range;
  }
  
  /**
   * Only block breakpoints, those with an ordinal of 0 or more, get a range. The block list is
   * recomputed from the current PSI, and null is returned if it now has too few blocks for the
   * stored ordinal, for example after edits removed a block.
   */
  @Nullable
  public TextRange getHighlightRange(XLineBreakpoint<RubyLineBreakpointProperties> breakpoint) {
    RubyLineBreakpointProperties properties = breakpoint.getProperties();
    if (properties == null) return null;
    Integer ordinal = properties.getBlockOrdinal();
    if (ordinal != null && ordinal >= 0) {
      XSourcePosition position = breakpoint.getSourcePosition();
      if (position == null) return null;
      // The project comes from the XBreakpointBase implementation, which this cast requires the
      // breakpoint to be.
      List<RCodeBlock> blocks = getLineBlocks(((XBreakpointBase)breakpoint).getProject(), position.getFile(), position.getLine());
      if (blocks != null && blocks.size() > ordinal) {
        RCodeBlock block = blocks.get(ordinal);
        return intersectWithLine(block.getTextRange(), block.getContainingFile(), breakpoint.getLine());
      }
    }

    return null;
  }
}
