/*
 * Declares one instance of each stub element type, the constructs saved into stubs so they can be
 * found without parsing the whole file. Most types have a class of their own. The reference, block
 * call and code block pairs each share one type class, and each instance is told which PSI class
 * to build by the Class argument. IDENTIFIER is reused by RubyElementTypes under the same name,
 * and CONSTANT, INSTANCE_VARIABLE, CLASS_VARIABLE and the references are listed in LexicalBNF.LHS
 * as assignment targets.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoCodeBlockImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RColonReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RDotReferenceImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RAliasStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RArrayIndexingStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RAssignmentExpressionStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RBlockCallStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RCallStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RClassStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RClassVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RCodeBlockStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RConstantStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RGlobalVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RIdentifierStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RInstanceVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RMethodStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RModuleStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RObjectClassStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RReferenceStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RSingletonMethodStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RTopLevelContainerStubElementType;

/**
 * Element types of the Ruby constructs that are kept in stubs: definitions, fields, constants,
 * calls and references, blocks and the embedded top-level container.
 */
public interface RubyStubElementTypes {
  RClassStubElementType CLASS = new RClassStubElementType("class");
  RModuleStubElementType MODULE = new RModuleStubElementType("module");
  RObjectClassStubElementType OBJECT_CLASS = new RObjectClassStubElementType("object class");
  RMethodStubElementType METHOD = new RMethodStubElementType("method");
  RSingletonMethodStubElementType SINGLETON_METHOD = new RSingletonMethodStubElementType("singleton method");
  RTopLevelContainerStubElementType TOP_LEVEL_CONTAINER = new RTopLevelContainerStubElementType("top level container");

  /**
   * Also in LexicalBNF.COMMAND_OBJECTS, so a constant may be called with command arguments, as in
   * "Foo x".
   */
  RConstantStubElementType CONSTANT = new RConstantStubElementType("constant");
  /**
   * Named "global variable"; the parser's assignable marker for globals is
   * RubyElementTypes.GLOBAL_VARIABLE, not this type.
   */
  RGlobalVariableStubElementType GLOBAL = new RGlobalVariableStubElementType("global variable");
  RInstanceVariableStubElementType INSTANCE_VARIABLE = new RInstanceVariableStubElementType("instance variable");
  RClassVariableStubElementType CLASS_VARIABLE = new RClassVariableStubElementType("class variable");
  RIdentifierStubElementType IDENTIFIER = new RIdentifierStubElementType("identifier");

  /**
   * In LexicalBNF.ITERATOR_OBJECTS, so a do block may follow a call node.
   */
  RCallStubElementType CALL = new RCallStubElementType("call");
  RAssignmentExpressionStubElementType ASSIGNMENT_EXPRESSION = new RAssignmentExpressionStubElementType("assignment expression");
  /**
   * Indexing such as "a[i]"; it is in LexicalBNF.LHS, so "a[i] = v" assigns through it.
   */
  RArrayIndexingStubElementType ARRAY_REFERENCE = new RArrayIndexingStubElementType("array reference");
  /**
   * Both references use RReferenceStubElementType; the instances differ only by debug name and by
   * the PSI class passed, RDotReferenceImpl for "a.b" and RColonReferenceImpl for "A::B".
   */
  RReferenceStubElementType DOT_REFERENCE = new RReferenceStubElementType("dot reference", RDotReferenceImpl.class);
  RReferenceStubElementType COLON_REFERENCE = new RReferenceStubElementType("colon reference", RColonReferenceImpl.class);
  RAliasStubElementType ALIAS_STATEMENT = new RAliasStubElementType("alias statement");

  /**
   * The do and brace forms of a call with a block share one type class and are told apart by the
   * PSI class passed.
   */
  RBlockCallStubElementType DO_BLOCK_CALL = new RBlockCallStubElementType("do block call", RDoBlockCallImpl.class);
  RBlockCallStubElementType BRACE_BLOCK_CALL = new RBlockCallStubElementType("brace block call", RBraceBlockCallImpl.class);
  /**
   * The code blocks themselves, split by do/end or braces in the same way as the calls above.
   */
  RCodeBlockStubElementType DO_CODE_BLOCK = new RCodeBlockStubElementType("do code block", RDoCodeBlockImpl.class);
  RCodeBlockStubElementType BRACE_CODE_BLOCK = new RCodeBlockStubElementType("brace code block", RBraceCodeBlockImpl.class);
}
