/*
 * Stub element type for Ruby alias statements. It builds alias PSI from a parsed node or from a
 * stub, and captures the old and new names from the PSI into a stub. It writes those two names to
 * the stub stream and reads them back, old name first and then new name, so both methods must keep
 * that order. Indexing uses only the new name: it goes into the symbol-name index and, as a
 * namespace-qualified name, into the resolution index.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RAliasStubImpl;

public class RAliasStubElementType extends RubyStubElementType<RAliasStub, RAliasStatement> {

    public RAliasStubElementType(@NonNls String debugName) {
        super(debugName);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return new RAliasStatementImpl(node);
    }

    @Override
    public RAliasStatement createPsi(@NotNull RAliasStub stub) {
        return new RAliasStatementImpl(stub);
    }

    @NotNull
    @Override
    public RAliasStub createStub(@NotNull RAliasStatement psi, StubElement parentStub) {
        // Both names are read from the PSI at stub-building time and wrapped as StringRefs, so the
        // stub no longer needs the syntax tree to answer name queries.
        return new RAliasStubImpl(parentStub, StringRef.fromString(psi.getOldName()), StringRef.fromString(psi.getNewName()));
    }

    @Override
    public void serialize(@NotNull RAliasStub stub, @NotNull StubOutputStream dataStream) throws IOException {
        // deserialize reads the two names in this same order, so swapping either pair would swap
        // old and new names in every loaded stub.
        dataStream.writeName(stub.getOldName());
        dataStream.writeName(stub.getNewName());
    }

    @Override
    @NotNull
    public RAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
        StringRef oldName = dataStream.readName();
        StringRef newName = dataStream.readName();
        return new RAliasStubImpl(parentStub, oldName, newName);
    }

    @Override
    public void indexStub(@NotNull RAliasStub stub, @NotNull IndexSink sink) {
        // Only the new name is indexed, so searching for the old name will not find this alias.
        String name = stub.getNewName();
        sink.occurrence(RubySymbolNameIndex.KEY, name);
        // getFQNForStub combines the stub's enclosing namespace with the new name, so resolution
        // can locate the alias by its qualified path as well as by its bare name.
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, stub.getNewName()), sink);
    }
}
