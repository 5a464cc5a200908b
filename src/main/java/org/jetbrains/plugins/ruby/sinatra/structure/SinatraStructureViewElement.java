/*
 * Tree nodes for the Sinatra structure view, built on the Ruby structure elements. Block calls
 * such as route definitions become expandable nodes, and their children are the statements inside
 * the block. Children are made through createTreeElement, so every nested node is again a Sinatra
 * element. Calls get a method icon and a short label taken from their first argument.
 */
package org.jetbrains.plugins.ruby.sinatra.structure;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;

public class SinatraStructureViewElement extends RubyStructureViewElement {

    public SinatraStructureViewElement(RPsiElement element) {
        super(element);
    }

    @Override
    protected boolean canElementHaveChildren() {
        // A block call has children even when the Ruby base element would say it has none.
        return super.canElementHaveChildren() || getValue() instanceof RBlockCall;
    }

    @Override
    protected List<? extends RPsiElement> getElementPsiChildren() {
        final RPsiElement value = getValue();
        // A container such as the file or a class lists its own statements, a block call lists the
        // statements of its block body, and anything else has no children.
        if (value instanceof RContainer) return ((RContainer)value).getStatements();
        if (value instanceof RBlockCall) {
            final RCodeBlock codeBlock = ((RBlockCall)value).getBlock();
            final RCompoundStatement codeBlockCompoundStatement = codeBlock.getCompoundStatement();
            return codeBlockCompoundStatement.getStatements();
        }
        return Collections.emptyList();
    }

    @Override
    protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement psiElement, boolean inherited) {
        // The inherited flag is ignored and every child becomes a plain Sinatra node.
        return new SinatraStructureViewElement(psiElement);
    }

    @Override
    protected boolean processPsiChild(@NotNull RPsiElement child, @NotNull Collection<RPsiElement> elements) {
        // The base class gets the first chance at each child. Block calls it rejects are still
        // kept, and returning true marks the child as handled.
        if (super.processPsiChild(child, elements)) return true;
        if (child instanceof RBlockCall) {
            elements.add(child);
            return true;
        }
        return false;
    }

    @Override
    @NotNull
    public ItemPresentation getPresentation() {
        final RPsiElement value = getValue();
        // Calls get a method icon. For a block call the label is the text of its first argument,
        // for example a route string; a block call without arguments shows the text of its call.
        if (value instanceof RPossibleCall) {
            final String text;
            if (value instanceof RBlockCall) {
                final RPossibleCall call = ((RBlockCall)value).getCall();
                // Arguments are only read from RCallImpl; other call kinds fall back to the call
                // text. For get '/hello' do ... end the label is '/hello', with the quotes,
                // because getText returns the source text.
                final List<RPsiElement> arguments = call instanceof RCallImpl ? ((RCallImpl)call).getArguments() : Collections.emptyList();
                text = arguments.isEmpty() ? call.getText() : arguments.get(0).getText();
            } else {
                // A call without a block is labelled with its whole source text.
                text = value.getText();
            }

            return new PresentationData(text, null, AllIcons.Nodes.Method, null);
        }
        return super.getPresentation();
    }
}
