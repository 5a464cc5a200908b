/*
 * Bundles one call's PSI element, command name, argument elements and optional block with the
 * interpreter that owns them. All fields are set once in the constructor. The option accessors
 * find a `key => value` argument through RubyInterpretUtil and turn the value element into text
 * with RubyPsiUtil. getOptionValue adds a default and nil handling on top of
 * getOptionValueElement. The block methods pass the stored block to the interpreter returned by
 * the owner's child(), with either the stored self or a self the caller supplies.
 */
package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

public class RCallArguments
    {
    /**
     * Used only to obtain the child interpreter that runs the block.
     */
    private final RubyPsiInterpreter myOwner;
    /**
     * May be null; interpretBlock passes it as the block's self.
     */
    private final PsiCallable mySelf;
    private final PsiElement myCallElement;
    private final String myCommand;
    /**
     * Kept as given, not copied, so getArguments exposes this same list.
     */
    private final List<RPsiElement> myArguments;

    /**
     * Null when the call has no block, which is what hasBlock tests.
     */
    private final RCodeBlock myBlock;


    public RCallArguments(@NotNull RubyPsiInterpreter owner,
                          @Nullable PsiCallable self,
                          @NotNull PsiElement callElement,
                          @NotNull String command,
                          @NotNull List<RPsiElement> arguments,
                          @Nullable RCodeBlock block) {
        myOwner = owner;
        mySelf = self;
        myCommand = command;
        myCallElement = callElement;
        myArguments = arguments;
        myBlock = block;
    }

    public @NotNull PsiElement getCallElement()
        {
        return myCallElement;
        }

    /**
     * PsiTreeUtil.getParentOfType searches ancestors only, so this returns the nearest enclosing
     * RCall, or the call element itself when there is none.
     */
    public @NotNull PsiElement getRCallElement()
        {
        RCall call = PsiTreeUtil.getParentOfType(myCallElement, RCall.class);
        if (call!=null)
            return call;
        return myCallElement;
        }


    public @NotNull @NonNls String getCommand()
        {
        return myCommand;
        }

    public List<RPsiElement> getArguments()
        {
        return myArguments;
        }

    /**
     * Only the upper bound is checked. For example, with two arguments index 2 gives null and
     * index 1 gives the text of the second argument.
     */
    @Nullable
    public String evaluateArgument(int index)
        {
        if (index >= myArguments.size())
            return null;

        return RubyPsiUtil.getElementText( myArguments.get(index) );
        }


    /**
     * Does nothing without a block; otherwise the block runs in a child interpreter with the
     * stored self and the given block arguments.
     */
    public void interpretBlock(PsiCallable... args)
        {
        if (hasBlock())
            childInterpreter().interpretBlock(myBlock, mySelf, args);
        }


    public boolean hasBlock()
        {
        return myBlock != null;
        }

    /**
     * Same as interpretBlock, but the caller chooses self instead of the stored one.
     */
    public void interpretBlockWithGivenSelf(PsiCallable self, PsiCallable... args)
        {
        if (hasBlock())
            childInterpreter().interpretBlock(myBlock, self, args);

        }


    /**
     * Shorthand with a null default, so an absent key and an explicit nil both give null.
     */
    @Nullable
    public String getOptionValue(String key)
        {
        return getOptionValue(key, null);
        }

    /**
     * Checked in order: an absent key gives defaultValue, a nil literal gives null, and anything
     * else gives its text. For example, with default "x", `:layout => nil` gives null, while no
     * :layout pair gives "x".
     */
    @Nullable
    public String getOptionValue(@NonNls String key, String defaultValue)
        {
        final RPsiElement value = getOptionValueElement(key);
        if (value == null)
            return defaultValue;

        // an explicit nil option yields null instead of the default
        if (value instanceof RPseudoConstant && value.getText().equals("nil"))
            return null;

        return RubyPsiUtil.getElementText(value);
        }

    /**
     * Null when no argument pair has this key.
     */
    @Nullable
    public List<String> getOptionValues(@NonNls String key)
        {
        return RubyInterpretUtil.evaluateOptionValues(myArguments, key);
        }


    @Nullable
    public RPsiElement getOptionValueElement(@Nullable String key)
        {
        return RubyInterpretUtil.getOptionValueElement(myArguments, key);
        }


    /**
     * Collects key texts only when the option's value is a hash literal, skipping non-pair
     * elements and null keys or texts. For example, `:only => {:a => 1, :b => 2}` yields two
     * entries in source order, and any other value or an absent key yields an empty list.
     */
    public List<String> getOptionHashKeys(String key)
        {
        final RPsiElement value = getOptionValueElement(key);
        if (value instanceof RAssocList)
            {
            List<String> result = new ArrayList<String>();
            for (RPsiElement elem : ((RAssocList) value).getElements())
                if (elem instanceof RAssoc)
                    {
                    RPsiElement assocKey = ((RAssoc) elem).getKey();
                    if (assocKey != null)
                        ContainerUtil.addIfNotNull(result, RubyPsiUtil.getElementText(assocKey));
                    }
            return result;
            }
        return Collections.emptyList();
        }



    /**
     * Shows start offsets instead of text, with a trailing comma after each argument, so calls can
     * be told apart in debug output.
     */
    @Override
    public String toString()
        {
        StringBuilder result = new StringBuilder("RCallArguments:[");
        result.append("self=").append(mySelf).append(";");
        result.append("command=").append(myCommand).append(";");
        result.append("call_el=").append(myCallElement.getTextRange().getStartOffset()).append(";");
        result.append("arguments=(");
        for (RPsiElement arg : myArguments)
            result.append(arg.getTextRange().getStartOffset()).append(",");
        result.append(");");
        if (myBlock != null)
            result.append("block=").append(myBlock.getTextRange().getStartOffset());
        result.append("]");
        return result.toString();
        }

    /**
     * Each call asks the owner for a child, and both block methods go through here.
     */
    public RubyPsiInterpreter childInterpreter()
        {
        return myOwner.child();
        }
    }
