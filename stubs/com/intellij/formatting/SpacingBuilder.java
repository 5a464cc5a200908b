// Stand-in for the host platform's com.intellij.formatting.SpacingBuilder.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/** Spacing rules by the types of the blocks on either side and of their parent; the first rule that fits wins. */
public class SpacingBuilder {
  private final CommonCodeStyleSettings mySettings;
  private final List<Rule> myRules = new ArrayList<>();

  public SpacingBuilder(CodeStyleSettings settings, Language language) {
    this(settings.getCommonSettings(language));
  }

  public SpacingBuilder(CommonCodeStyleSettings settings) {
    mySettings = settings;
  }

  private final class Rule {
    final TokenSet myParent;
    final TokenSet myLeft;
    final TokenSet myRight;
    Spacing mySpacing;

    Rule(TokenSet parent, TokenSet left, TokenSet right) {
      myParent = parent;
      myLeft = left;
      myRight = right;
    }

    boolean matches(IElementType parent, IElementType left, IElementType right) {
      return (myParent == null || myParent.contains(parent)) && (myLeft == null || myLeft.contains(left)) &&
             (myRight == null || myRight.contains(right));
    }
  }

  /** Sets the spacing of the rules just added. */
  public final class RuleBuilder {
    private final Rule[] myRulesOfThis;

    RuleBuilder(Rule... rules) {
      myRulesOfThis = rules;
    }

    /**
     * The rules take only this spacing, spaces and none here; the platform's RuleBuilder also
     * offers forms such as spaceIf, lineBreakInCode and blankLines.
     */
    public SpacingBuilder spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
      for (Rule rule : myRulesOfThis) {
        rule.mySpacing = Spacing.createSpacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
        myRules.add(rule);
      }
      return SpacingBuilder.this;
    }

    public SpacingBuilder spaces(int count) {
      return spacing(count, count, 0, mySettings == null || mySettings.KEEP_LINE_BREAKS, keepBlankLines());
    }

    public SpacingBuilder none() {
      return spaces(0);
    }

    private int keepBlankLines() {
      return mySettings == null ? 2 : mySettings.KEEP_BLANK_LINES_IN_CODE;
    }
  }

  private static TokenSet set(IElementType type) {
    return TokenSet.create(type);
  }

  public RuleBuilder after(IElementType type) {
    return new RuleBuilder(new Rule(null, set(type), null));
  }

  public RuleBuilder after(TokenSet types) {
    return new RuleBuilder(new Rule(null, types, null));
  }

  public RuleBuilder before(IElementType type) {
    return new RuleBuilder(new Rule(null, null, set(type)));
  }

  public RuleBuilder before(TokenSet types) {
    return new RuleBuilder(new Rule(null, null, types));
  }

  public RuleBuilder around(IElementType type) {
    return new RuleBuilder(new Rule(null, set(type), null), new Rule(null, null, set(type)));
  }

  public RuleBuilder around(TokenSet types) {
    return new RuleBuilder(new Rule(null, types, null), new Rule(null, null, types));
  }

  public RuleBuilder between(IElementType left, IElementType right) {
    return new RuleBuilder(new Rule(null, set(left), set(right)));
  }

  public RuleBuilder between(TokenSet left, TokenSet right) {
    return new RuleBuilder(new Rule(null, left, right));
  }

  public RuleBuilder afterInside(IElementType type, IElementType parent) {
    return new RuleBuilder(new Rule(set(parent), set(type), null));
  }

  public RuleBuilder afterInside(TokenSet types, IElementType parent) {
    return new RuleBuilder(new Rule(set(parent), types, null));
  }

  public RuleBuilder beforeInside(IElementType type, IElementType parent) {
    return new RuleBuilder(new Rule(set(parent), null, set(type)));
  }

  public RuleBuilder beforeInside(TokenSet types, IElementType parent) {
    return new RuleBuilder(new Rule(set(parent), null, types));
  }

  /** The spacing of the first rule that fits the parent and the two children, or null. */
  public Spacing getSpacing(Block parent, Block child1, Block child2) {
    ASTNode parentNode = ASTBlock.getNode(parent);
    ASTNode node1 = ASTBlock.getNode(child1);
    ASTNode node2 = ASTBlock.getNode(child2);
    // A parent with no node still matches rules that name no parent type here, whereas the
    // platform's builder gives null when the parent has no node.
    if (node1 == null || node2 == null) return null;
    IElementType parentType = parentNode == null ? null : parentNode.getElementType();
    for (Rule rule : myRules) {
      if (rule.matches(parentType, node1.getElementType(), node2.getElementType())) return rule.mySpacing;
    }
    return null;
  }
}
