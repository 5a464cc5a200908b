/*
 * Decides alignments for the Ruby formatter in two phases. createChildrenAlignmentStrategy builds,
 * for one parent node, a strategy that holds one Alignment per marker key. getChildAlignment then
 * picks, for each child, which of those alignments it joins, or a base alignment from the shared
 * per-node map. Chained calls and method parameter lists use that map, keyed by the outermost
 * chain or list node, so blocks built at different depths get the same Alignment object.
 * Assignment groups, hash-arrow groups, control keywords and full-line comments use the per-type
 * strategies, which are renewed to start a fresh group. The two getNewChildAlignment overloads
 * answer the same question for a child about to be inserted.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyCompositeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RFunctionArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;

/**
 * Alignment processor
 */
public final class RubyAlignmentProcessor extends RubyFormattingProcessor {
    /**
     * Marker keys, not real tree element types: each one names an alignment slot inside
     * AlignmentPerTypeStrategy. MULTILINE_PARAMS lines up arguments and list items.
     * ASSIGN_OR_ASSOC_RIGHT lines up "=" and "=>" operators. The last two line up full-line
     * comments and control-statement keywords.
     */
    public static final IElementType MULTILINE_PARAMS = new IElementType("MULTILINE_PARAMS", null);
    public static final IElementType ASSIGN_OR_ASSOC_RIGHT = new IElementType("ASSIGN_OR_ASSOC_RIGHT", null);
    public static final IElementType ALIGN_MULTILINE_COMMENTS = new IElementType("ALIGN_MULTILINE_COMMENTS", null);
    public static final IElementType ALIGN_CONTROL_STATEMENTS = new IElementType("ALIGN_CONTROL_STRUCTURES_ETC", null);

    /**
     * Parent types whose children take part in chained-call alignment; getTopmostChainCallElement
     * climbs through them to reach the outermost node of a chain.
     */
    private static final TokenSet CHAIN_CALL_ELEMENTS = TokenSet.create(
            RubyStubElementTypes.BRACE_BLOCK_CALL,
            RubyStubElementTypes.DO_BLOCK_CALL,
            RubyStubElementTypes.DOT_REFERENCE
    );
    /**
     * Decides whether a ")" that follows an incomplete argument list is aligned with that list;
     * this happens only outside REFORMAT mode.
     */
    @NotNull private final FormattingMode myFormattingMode;
    /**
     * Entries are created on first request and kept for the processor's lifetime, so every request
     * for the same node returns the same Alignment, whichever block asks.
     */
    @NotNull
    private final Map<ASTNode, Alignment> myBaseAlignmentsMap = new HashMap<>();

    // Base alignments shared by all calls of one chain, e.g.:
    //    Class.method
    //       .foo
    //       .bar
    // Both chained calls must get the same alignment object to line up.

    public RubyAlignmentProcessor(CommonCodeStyleSettings settings,
                                  @NotNull FormattingMode formattingMode) {
        super(settings);
        myFormattingMode = formattingMode;
    }

    /**
     * Collects the keys for this parent in two maps. The boolean stored for each key becomes the
     * backward-shift flag of its Alignment. The comments key is added unconditionally, so every
     * parent gets an AlignmentPerTypeStrategy.
     */
    @Nullable
    public AlignmentStrategy createChildrenAlignmentStrategy(@NotNull ASTNode node) {
        ArrayList<IElementType> types = new ArrayList<>();
        Map<IElementType, Boolean> params = new HashMap<>();

        final IElementType type = node.getElementType();

        if (mySettings.ALIGN_MULTILINE_PARAMETERS) {
            if (type == RubyElementTypes.ASSOC_LIST) {
                types.add(MULTILINE_PARAMS);
            }
            // An argument list counts as a parameter list here only when its tree parent is a
            // method definition.
            if (type == RubyElementTypes.FUNCTION_ARGUMENT_LIST ||
                    type == RubyElementTypes.COMMAND_ARGUMENT_LIST) {
                final ASTNode parent = node.getTreeParent();
                if ((parent != null) && (RubyStubElementTypes.METHOD == parent.getElementType())) {
                    types.add(MULTILINE_PARAMS);
                }
            }
            // METHOD and CALL nodes register a slot under the list's own element type.
            // getChildAlignment hands that slot to the list itself and, outside REFORMAT mode, to
            // a ")" after an incomplete list, so the parenthesis lines up with the parameters.
            if (type == RubyStubElementTypes.METHOD) {
                types.add(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
            }
            if (type == RubyStubElementTypes.CALL) {
                types.add(RubyElementTypes.LIST_OF_EXPRESSIONS);
            }
            // Only expression lists directly under a call, an array literal or an array reference
            // get the parameter slot; the same three parents are checked again for assignment
            // grouping below.
            if (type == RubyElementTypes.LIST_OF_EXPRESSIONS) {
                final ASTNode parent = node.getTreeParent();
                // only lists of call arguments and array elements are aligned

                if (parent != null) {
                    IElementType parentType = parent.getElementType();
                    if (parentType == RubyStubElementTypes.CALL
                            || parentType == RubyElementTypes.ARRAY
                            || parentType == RubyStubElementTypes.ARRAY_REFERENCE) {
                        types.add(MULTILINE_PARAMS);
                    }
                }

            }
        }

        // Assignment and hash-arrow groups are registered with true, so their alignments may shift
        // backwards. Every key in types gets false below.
        if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
            if (type == RubyElementTypes.ASSOC_LIST || type == RubyElementTypes.COMPOUND_STATEMENT) {
                params.put(ASSIGN_OR_ASSOC_RIGHT, true);
            }
            if (type == RubyElementTypes.LIST_OF_EXPRESSIONS) {
                final ASTNode parent = node.getTreeParent();
                if (parent != null) {
                    IElementType parentType = parent.getElementType();
                    if (parentType == RubyStubElementTypes.CALL
                            || parentType == RubyElementTypes.ARRAY
                            || parentType == RubyStubElementTypes.ARRAY_REFERENCE) {
                        // alignable array

                        params.put(ASSIGN_OR_ASSOC_RIGHT, true);
                    }
                }
            }
        }

        // We always want to align control structures
        if (type == RubyElementTypes.IF_STATEMENT ||
                type == RubyElementTypes.UNLESS_STATEMENT ||
                type == RubyElementTypes.WHILE_STATEMENT ||
                type == RubyElementTypes.UNTIL_STATEMENT ||
                type == RubyElementTypes.CASE_STATEMENT) {
            types.add(ALIGN_CONTROL_STATEMENTS);
        }

        // We always want to align multiline comments
        types.add(ALIGN_MULTILINE_COMMENTS);

        // Keys in types are written after params, so if a key were in both maps it would end up
        // with false.
        for (IElementType elementType : types) {
            params.put(elementType, false);
        }

        return types.isEmpty() ?
                AlignmentStrategy.getNullStrategy() :
                new AlignmentPerTypeStrategy(params,
                        false,
                        Alignment.Anchor.LEFT);

    }

    /**
     * The checks run in a fixed order and the first match returns, so chain alignment wins over
     * parameter alignment, which wins over assignment grouping, control keywords and comments.
     * Some branches renew a strategy as a side effect and then fall through. The group strategy
     * for "=" and "=>" is read from the parent block of block, not from alignmentStrategy.
     */
    @Nullable
    public Alignment getChildAlignment(@NotNull RubyBlock block,
                                       final ASTNode parent,
                                       final ASTNode child,
                                       @Nullable final ASTNode prevChildNode,
                                       @Nullable final AlignmentStrategy alignmentStrategy) {
        final IElementType parentType = parent.getElementType();
        final IElementType childType = child.getElementType();
        ASTNode dotReference;

        if (RubyBlock.isNonIndentableNode(child)) return null;

        // Chain calls alignment
        if ((RubyStubElementTypes.DO_BLOCK_CALL != parentType) && CHAIN_CALL_ELEMENTS.contains(parentType) &&
                ((childType == RubyTokenTypes.tDOT && myRubySettings.CHAIN_CALLS_ALIGNMENT == 2) ||
                        myRubySettings.CHAIN_CALLS_ALIGNMENT == 1)) {
            // With CHAIN_CALLS_ALIGNMENT 1 every child of a chain element aligns; with 2 only "."
            // tokens do. DO_BLOCK_CALL is in the chain set but excluded as a direct parent here.
            // For example, in a.b.c the dot of the inner reference climbs to the outer
            // DOT_REFERENCE, so both dots share that node's base alignment.
            dotReference = getTopmostChainCallElement(child);

            if (dotReference != null) {
                return getNodeBaseAlignment(dotReference);
            }
        }

        // Multiline params alignment
        if (mySettings.ALIGN_MULTILINE_PARAMETERS) {
            // Every child of a function argument list shares the base alignment keyed by the list
            // node. getNewChildAlignment returns the same alignment for children inserted later.
            if ((parentType == RubyElementTypes.FUNCTION_ARGUMENT_LIST)) {
                return getNodeBaseAlignment(parent);
            }

            // Opening braces, nested method definitions, "}" and commas are excluded, so only the
            // parameters themselves line up. A null slot means the parent registered no
            // MULTILINE_PARAMS, and the checks continue.
            if (!TokenBNF.tLBRACES.contains(childType) &&
                    (childType != RubyStubElementTypes.METHOD) &&
                    (childType != RubyTokenTypes.tRBRACE) &&
                    (childType != RubyTokenTypes.tCOMMA)) {
                final Alignment parentChildrenAlignment = alignmentStrategy.getAlignment(MULTILINE_PARAMS);
                if (parentChildrenAlignment != null) {
                    // Parent has alignment - nodes created by splitter
                    return parentChildrenAlignment;
                }
            }

            // Does the ")" formatting on new line regarding to a FUNCTION_ARGUMENT_LIST
            final IElementType prevNodeType = PsiUtilCore.getElementType(prevChildNode);
            // The argument list of a definition takes the FUNCTION_ARGUMENT_LIST slot of the
            // METHOD strategy. The closing ")" joins it only when the preceding list is incomplete
            // and the mode is not REFORMAT.
            if ((parentType == RubyStubElementTypes.METHOD) &&
                    ((childType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) ||
                            ((myFormattingMode != FormattingMode.REFORMAT) && (childType == RubyTokenTypes.tRPAREN) &&
                                    (prevNodeType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) && RubyBlock.isIncomplete(prevChildNode)))) {
                return alignmentStrategy.getAlignment(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
            }

            // The same rule for calls: the argument list takes the slot only when it directly
            // follows "(".
            if ((parentType == RubyStubElementTypes.CALL) &&
                    ((childType == RubyElementTypes.LIST_OF_EXPRESSIONS && prevNodeType == RubyTokenTypes.tfLPAREN) ||
                            (myFormattingMode != FormattingMode.REFORMAT) && (childType == RubyTokenTypes.tRPAREN) &&
                                    (prevNodeType == RubyElementTypes.LIST_OF_EXPRESSIONS) && RubyBlock.isIncomplete(prevChildNode))) {
                return alignmentStrategy.getAlignment(RubyElementTypes.LIST_OF_EXPRESSIONS);
            }
        }

        if (mySettings.ALIGN_GROUP_FIELD_DECLARATIONS) {
            // Normally the block one level above the current block supplies the group strategy. An
            // assignment operator inside a modifier statement skips one more level, so "x = 1 if
            // c" groups with its neighbours.
            RubyBlock parentBlock = getBlockWithAlignment(block, childType);
            if (parentBlock != null) {
                // Matches "=", compound assignments, "=>" and the last child of a Ruby 1.9 "key:
                // value" pair. The later branches handle two other cases. A "{" hash that is the
                // value of such a pair takes the slot from one level higher. Any other significant
                // parent renews the group, so an unrelated statement splits the assignments around
                // it.
                if (isAssignmentExpr(parentType) || parentType == RubyElementTypes.ASSOC) {

                    // Creating alignment for "=" (tASSGN) and "=>" (tASSOC)
                    if ((TokenBNF.tASSGNS.contains(childType))
                            || childType == RubyTokenTypes.tASSGN
                            || childType == RubyTokenTypes.tASSOC
                            || (parentType == RubyElementTypes.ASSOC && parent.getPsi(RAssoc.class).isRuby19Assoc() &&
                            child.getTreeNext() == null
                            /*last element or it's the same to check with 'RubyBlock.getRightSignificantLeaf()'*/)) {

                        // When a line gap separates the parent from its previous sibling, a fresh
                        // group starts, so "a = 1", a blank line, then "bcd = 2" are not aligned.
                        // A child of type ASSOC_LIST gets null instead of the slot.
                        if (!isSingleLineDistance(parent)) {
                            renewAlignment(parentBlock);
                        }

                        //noinspection ConstantConditions
                        return childType != RubyElementTypes.ASSOC_LIST ?
                                parentBlock.getChildrenAlignmentStrategy().getAlignment(ASSIGN_OR_ASSOC_RIGHT) :
                                null;
                    }
                } else if ((parentType == RubyElementTypes.ASSOC_LIST) && (childType == RubyTokenTypes.tLBRACE) && (parent.getTreeParent() != null) &&
                        (parent.getTreeParent().getElementType() == RubyElementTypes.ASSOC) &&
                        parent.getTreeParent().getPsi(RAssoc.class).isRuby19Assoc()) {
                    // You can use the "alignment" in statement, like that
                    // foo == { :bar => 1,
                    //          :x   => 2,
                    //         } ? 1 : 2
                    return parentBlock.getParentBlock().getChildrenAlignmentStrategy().getAlignment(ASSIGN_OR_ASSOC_RIGHT);
                } else if ((parentType instanceof RubyElementType &&
                        ((RubyElementType) parentType).isSignificantRubyPsiElement()
                        || parentType instanceof RubyStubElementType) &&
                        // Cheking for statements like
                        //         foo =
                        //                a ? b : c if lag
                        //                   b ? c : d if arg
                        (!LexicalBNF.MOD_STATEMENTS.contains(parentType) ||
                                !isAssignmentExpr(parent.getFirstChildNode().getElementType()))) {
                    // If the parent psi element is like
                    //    element  =
                    //    first if cond
                    //    second if cond
                    // we need to setup the new one alignment. :)
                    renewAlignment(parentBlock);
                }
            }
        }

        // Multiline statements alignment,
        // align the "end"s
        if (mySettings.getIndentOptions().USE_RELATIVE_INDENTS) {
            // Align the control statements if they were aligned with that construction
            if ((parentType == RubyElementTypes.IF_STATEMENT ||
                    parentType == RubyElementTypes.UNLESS_STATEMENT ||
                    parentType == RubyElementTypes.WHILE_STATEMENT ||
                    parentType == RubyElementTypes.UNTIL_STATEMENT) &&
                    (childType == RubyTokenTypes.kIF ||
                            childType == RubyTokenTypes.kUNLESS ||
                            childType == RubyTokenTypes.kWHILE ||
                            childType == RubyTokenTypes.kUNTIL ||
                            childType == RubyTokenTypes.kEND ||
                            childType == RubyElementTypes.ELSE_BLOCK ||
                            childType == RubyElementTypes.ELSIF_BLOCK)) {
                // The opening keyword, "else", "elsif" and "end" share one slot, so "end" lines up
                // under "if" even when the statement starts mid-line, as in "x = if c".
                return alignmentStrategy.getAlignment(ALIGN_CONTROL_STATEMENTS);
            } else if (parentType == RubyElementTypes.CASE_STATEMENT) {
                if (childType == RubyTokenTypes.kCASE || childType == RubyTokenTypes.kEND) {
                    return alignmentStrategy.getAlignment(ALIGN_CONTROL_STATEMENTS);
                } else if (!myRubySettings.INDENT_WHEN_CASES &&
                        (childType == RubyElementTypes.WHEN_CASE || childType == RubyElementTypes.ELSE_BLOCK)) {
                    // "when" and "else" branches join the case keyword's column only when
                    // INDENT_WHEN_CASES is off; otherwise they get no alignment from this branch.
                    return alignmentStrategy.getAlignment(ALIGN_CONTROL_STATEMENTS);
                }
            }
        }

        // Multiline comments aligmnent
        if (childType == RubyTokenTypes.TLINE_COMMENT) {

            // Trailing comments are not aligned
            if (isTrailingComment(child)) {
                // A comment after code on the same line is left unaligned, so it keeps its own
                // column.
                return null;
            }

            // We always want to align multiline comments,
            if (!isSingleLineDistance(child) && alignmentStrategy instanceof AlignmentPerTypeStrategy) {
                ((AlignmentPerTypeStrategy) alignmentStrategy).renewAlignment(ALIGN_MULTILINE_COMMENTS);
            }

            // A comment block separated by a line gap gets a renewed alignment first, so
            // consecutive full-line comments align only with each other.
            return alignmentStrategy.getAlignment(ALIGN_MULTILINE_COMMENTS);
        }

        return null;
    }

    /**
     * Lazily creates one shared Alignment per node. A null node yields null, as the contract
     * states.
     */
    @Contract("null->null;!null->!null")
    private Alignment getNodeBaseAlignment(@Nullable ASTNode astNode) {
        return astNode == null ? null : myBaseAlignmentsMap.computeIfAbsent(astNode, it -> Alignment.createAlignment());
    }

    @Nullable
    public Alignment getNewChildAlignment(@NotNull RubyCompositeBlock rubyBlock, int newChildIndex) {
        // The new child belongs to a chain when the block's first node sits directly under a
        // DOT_REFERENCE; the climb from that node then always finds at least that parent.
        ASTNode firstNode = rubyBlock.getFirstNode();
        ASTNode dotReference = PsiUtilCore.getElementType(firstNode.getTreeParent()) == RubyStubElementTypes.DOT_REFERENCE ? firstNode : null;

        // New node alignment
        if ((dotReference != null) && (myRubySettings.CHAIN_CALLS_ALIGNMENT == 1)) {
            // Uses the same map entry as getChildAlignment, so an inserted line joins the chain
            // column, but only under setting 1.
            return getNodeBaseAlignment(getTopmostChainCallElement(dotReference));
        }
        return null;
    }

    @Nullable
    public Alignment getNewChildAlignment(@NotNull RubyBlock rubyBlock, int newChildIndex) {
        if (mySettings.ALIGN_MULTILINE_PARAMETERS) {
            IElementType blockNodeType = ASTBlock.getElementType(rubyBlock);
            if (blockNodeType == RubyElementTypes.FUNCTION_ARGUMENT_LIST) {
                // Keyed by the list node, so the inserted child matches the existing parameters.
                return getNodeBaseAlignment(ASTBlock.getNode(rubyBlock));
            }

            // Multiline params alignment
            List<Block> subBlocks = rubyBlock.getSubBlocks();
            // The index must have a previous sibling; for example, newChildIndex 2 inspects
            // subBlocks[1]. Index 0 and indexes past the end fall through to null.
            if ((0 < newChildIndex) && (newChildIndex <= subBlocks.size())) {
                PsiElement lastLeaf = RubyBlock.getLastSignificantLeaf(subBlocks.get(newChildIndex - 1));
                // A new line after a trailing comma inside a call or array list, a hash list or a
                // parameter list continues that list, so it takes the list's MULTILINE_PARAMS
                // slot.
                if ((lastLeaf != null) && (lastLeaf.getNode().getElementType() == RubyTokenTypes.tCOMMA)) {
                    PsiElement parent = lastLeaf.getParent();
                    if ((parent instanceof RListOfExpressions && (parent.getParent() instanceof RCall || parent.getParent() instanceof RArray)) ||
                            parent instanceof RAssocList ||
                            parent instanceof RFunctionArgumentList) {
                        // The list block may be nested inside the previous sibling, so the search
                        // starts there and walks backwards.
                        RubyBlock block = findBlockForElement(rubyBlock, newChildIndex - 1, parent);
                        assert block != null;
                        return ObjectUtils.assertNotNull(block.getChildrenAlignmentStrategy()).getAlignment(MULTILINE_PARAMS);
                    }
                }
            }
        }
        return null;
    }

    private static boolean isAssignmentExpr(@NotNull IElementType parentType) {
        return ((parentType == RubyStubElementTypes.ASSIGNMENT_EXPRESSION) ||
                (parentType == RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION)
                || (parentType == RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION)
        );
    }

    /**
     * Gets a parent of block that provide alignment for given child type
     *
     * @param block     Psi elements block
     * @param childType Nested element type
     * @return Alignment block
     */
    @Nullable
    private static RubyBlock getBlockWithAlignment(@NotNull final RubyBlock block, @NotNull IElementType childType) {
        // Returns null for a root block.
        RubyBlock parentBlock = block.getParentBlock();
        if (parentBlock == null) return null;

        if (TokenBNF.tASSGNS.contains(childType) &&
                LexicalBNF.MOD_STATEMENTS.contains(parentBlock.getNode().getElementType())) {
            return parentBlock.getParentBlock();
        }

        return parentBlock;
    }

    /**
     * Sets a new alignment for block elements
     *
     * @param block Psi elements block
     */
    private static void renewAlignment(final RubyBlock block) {
        final AlignmentStrategy strategy = block.getChildrenAlignmentStrategy();
        if (strategy instanceof AlignmentPerTypeStrategy) {
            ((AlignmentPerTypeStrategy) strategy).renewAlignment(ASSIGN_OR_ASSOC_RIGHT);
        }
    }

    /**
     * Walks back over whitespace. A line break means the comment starts its own line. Reaching a
     * node other than tEOL on the same line makes the comment trailing. Having no previous sibling
     * makes it not trailing.
     */
    private static boolean isTrailingComment(@NotNull ASTNode comment) {
        ASTNode prev = comment.getTreePrev();
        while ((prev != null) && (prev.getElementType() == TokenType.WHITE_SPACE)) {
            if (prev.textContains('\n')) return false;
            prev = prev.getTreePrev();
        }
        return (prev != null) && (prev.getElementType() != RubyTokenTypes.tEOL);
    }


    /**
     * Scans previous siblings, skipping tEOL, ";", ",", comments and whitespace. It returns true
     * when a real node comes first or the siblings run out. It returns false when it meets
     * whitespace containing a line break whose own previous sibling exists and is not a comma. For
     * example, the siblings [tEOL, "\n"] before a node give false.
     */
    private static boolean isSingleLineDistance(ASTNode child) {
        ASTNode current = child.getTreePrev();

        while (current != null) {
            IElementType type = current.getElementType();
            if (type != RubyTokenTypes.tEOL && type != RubyTokenTypes.tSEMICOLON && type != RubyTokenTypes.tCOMMA && type != RubyTokenTypes.TLINE_COMMENT && type != TokenType.WHITE_SPACE) {
                return true;
            } else if (type == TokenType.WHITE_SPACE && current.textContains('\n')) {
                current = current.getTreePrev();
                // A line break right after a comma still counts as continuing the same list, so
                // the scan goes on.
                if (current != null && current.getElementType() != RubyTokenTypes.tCOMMA) {
                    return false;
                }
            } else {
                current = current.getTreePrev();
            }
        }
        return true;
    }

    @Nullable
    private static RubyBlock findBlockForElement(@NotNull Block block, int anchorIndex, @NotNull PsiElement element) {
        // Depth-first search that returns the first block whose PSI is element. Only the top level
        // starts at anchorIndex; nested levels pass -1 and scan all children from last to first.
        if (block instanceof RubyBlock && ((RubyBlock) block).getNode().getPsi() == element) return (RubyBlock) block;
        List<Block> subBlocks = block.getSubBlocks();
        for (int childIndex = anchorIndex != -1 ? anchorIndex : subBlocks.size() - 1; childIndex >= 0; childIndex--) {
            final RubyBlock result = findBlockForElement(subBlocks.get(childIndex), -1, element);
            if (result != null) return result;
        }
        return null;
    }

    @Nullable
    private static ASTNode getTopmostChainCallElement(@NotNull ASTNode node) {
        // Climbs while the parent is a chain element, or a call or array reference that itself
        // sits under a DOT_REFERENCE. It returns the last parent climbed, or null when even the
        // first parent does not qualify.
        ASTNode topChainCall = null;
        do {
            ASTNode parent = node.getTreeParent();
            IElementType parentType = PsiUtilCore.getElementType(parent);
            if (CHAIN_CALL_ELEMENTS.contains(parentType) ||
                    ((parentType == RubyStubElementTypes.CALL || parentType == RubyStubElementTypes.ARRAY_REFERENCE) &&
                            PsiUtilCore.getElementType(parent.getTreeParent()) == RubyStubElementTypes.DOT_REFERENCE)) {
                node = parent;
                topChainCall = parent;
            } else {
                break;
            }
        } while (true);
        return topChainCall;
    }

    /**
     * Holds one Alignment per key. Lookups ignore the parent type and return null for keys that
     * were never registered.
     */
    private static class AlignmentPerTypeStrategy extends AlignmentStrategy {
        private final Map<IElementType, Alignment> myAlignments = new HashMap<>();
        private final Map<IElementType, Boolean> myParams;
        private final boolean myAllowBackwardShifts;

        AlignmentPerTypeStrategy(Map<IElementType, Boolean> params,
                                 boolean allowBackwardShifts, Alignment.Anchor anchor) {
            myParams = params;
            myAllowBackwardShifts = allowBackwardShifts;

            for (Map.Entry<IElementType, Boolean> p : params.entrySet()) {
                // Each Alignment is created with the key's backward-shift flag and the given
                // anchor.
                myAlignments.put(p.getKey(), Alignment.createAlignment(p.getValue(), anchor));
            }
        }

        @Override
        public Alignment getAlignment(@Nullable IElementType parentType, @Nullable IElementType childType) {
            return myAlignments.get(childType);
        }

        public void renewAlignment(IElementType elementType) {
            // Replaces the key's Alignment with a new one, so later children start a new group
            // instead of joining earlier ones. The stored flag is used, falling back to the
            // strategy-wide default.
            Boolean allowBackwardShift = myParams.getOrDefault(elementType, myAllowBackwardShifts);
            myAlignments.put(elementType, Alignment.createAlignment(allowBackwardShift));
        }
    }
}
