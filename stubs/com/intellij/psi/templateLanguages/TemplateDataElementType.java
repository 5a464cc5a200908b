// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateDataElementType.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the data-language root of a template file. The template language's lexer splits the
 * text into data (tokens of the template element type) and template code; the data alone is parsed by
 * the data language, and each piece of template code goes into that tree as a leaf of the outer
 * element type, at its place.
 */
public class TemplateDataElementType extends IFileElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType, IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  /**
   * The lexer comes from the parser definition of this type's own language; the platform's method
   * takes the template view provider and uses its base language.
   */
  protected Lexer createBaseLexer(Project project) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    return definition.createLexer(project);
  }

  protected Language getTemplateFileLanguage(PsiFile file) {
    return file.getLanguage();
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    CharSequence text = chameleon.getChars();
    PsiFile file = SharedImplUtil.getContainingFile(chameleon);
    Project project = file == null ? null : file.getProject();
    Language dataLanguage = file == null ? null : getTemplateFileLanguage(file);

    // Split the text into data and outer (template) ranges, in order.
    List<int[]> outer = new ArrayList<>();
    StringBuilder data = new StringBuilder();
    Lexer lexer = createBaseLexer(project);
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      int start = lexer.getTokenStart();
      int end = lexer.getTokenEnd();
      if (lexer.getTokenType() == myTemplateElementType) {
        data.append(text, start, end);
      }
      else if (!outer.isEmpty() && outer.get(outer.size() - 1)[1] == start) {
        outer.get(outer.size() - 1)[1] = end;
      }
      else {
        outer.add(new int[]{start, end});
      }
      lexer.advance();
    }

    CompositeElement holder = new CompositeElement(this);
    ParserDefinition definition = dataLanguage == null ? null : LanguageParserDefinitions.INSTANCE.forLanguage(dataLanguage);
    if (definition != null && definition.getFileNodeType() != this) {
      PsiBuilderImpl builder = new PsiBuilderImpl(project, definition, definition.createLexer(project), null, data);
      ASTNode root = definition.createParser(project).parse(definition.getFileNodeType(), builder);
      moveChildren((CompositeElement)root, holder);
      insertOuterElements(holder, text, outer);
    }
    else {
      // No parser for the data language: the data stays as tokens between the outer elements.
      int position = 0;
      for (int[] range : outer) {
        if (range[0] > position) holder.rawAddChildren(ASTFactory.leaf(myTemplateElementType, text.subSequence(position, range[0])));
        holder.rawAddChildren(createOuterLanguageElement(text.subSequence(range[0], range[1])));
        position = range[1];
      }
      if (position < text.length()) holder.rawAddChildren(ASTFactory.leaf(myTemplateElementType, text.subSequence(position, text.length())));
    }
    CompositeElement result = new CompositeElement(this);
    moveChildren(holder, result);
    return result.getFirstChildNode();
  }

  /** Moves all the children of one node, in order, to the end of another. */
  private static void moveChildren(CompositeElement from, CompositeElement to) {
    for (TreeElement child = from.getFirstChildNode(); child != null; ) {
      TreeElement next = child.getTreeNext();
      from.removeChild(child);
      to.rawAddChildren(child);
      child = next;
    }
  }

  protected LeafElement createOuterLanguageElement(CharSequence text) {
    return ASTFactory.leaf(myOuterElementType, text);
  }

  /** Puts each outer range into the data tree at the offset where the data around it meets. */
  private void insertOuterElements(CompositeElement holder, CharSequence text, List<int[]> outer) {
    int removedBefore = 0;
    for (int[] range : outer) {
      int dataOffset = range[0] - removedBefore;
      LeafElement outerLeaf = createOuterLanguageElement(text.subSequence(range[0], range[1]));
      insertAt(holder, dataOffset + removedBefore, outerLeaf);
      removedBefore += range[1] - range[0];
    }
  }

  /** Inserts the leaf so that it starts at the offset of the tree's text, splitting a leaf there if needed. */
  private static void insertAt(CompositeElement root, int offset, LeafElement leaf) {
    if (offset >= root.getTextLength()) {
      root.rawAddChildren(leaf);
      return;
    }
    ASTNode at = root.findLeafElementAt(offset);
    int start = at.getStartOffset();
    ASTNode parent = at.getTreeParent();
    if (start == offset) {
      parent.addChild(leaf, at);
      return;
    }
    String atText = at.getText();
    int split = offset - start;
    LeafElement left = ASTFactory.leaf(at.getElementType(), atText.substring(0, split));
    LeafElement right = ASTFactory.leaf(at.getElementType(), atText.substring(split));
    parent.addChild(left, at);
    parent.addChild(leaf, at);
    parent.addChild(right, at);
    parent.removeChild(at);
  }
}
