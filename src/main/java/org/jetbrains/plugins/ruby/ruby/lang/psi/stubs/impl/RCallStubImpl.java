/*
 * Stub for a plain method call, built on RPossibleCallStubImpl with a command name and call data
 * under the CALL element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;

public class RCallStubImpl
  extends RPossibleCallStubImpl<RCallStub, RCall>
  implements RCallStub{

  public RCallStubImpl(StubElement parent,
                       @NotNull String command,
                       @NotNull RubyCallType.Data<?> storage) {
    // The CALL type ties this stub to RCall elements for the shared possible-call logic.
    super(parent, command, storage, RubyStubElementTypes.CALL);
  }
}
