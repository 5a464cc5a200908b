/*
 * Wraps a started Ruby process in a killable, colour-aware process handler and adjusts how it is
 * stopped and how its output is read. The handler's behaviour depends on whether the run came from
 * the debug runner and whether the command line asked for blocking reads. The RubyCommandLine
 * factory fills these in, with the output charset from getOutputEncoding. The handler records the
 * classes of the listeners attached to it, so callers can ask whether a listener of a given class
 * is present. The port-tunnelling methods do no forwarding: addTunnel does nothing and
 * addTunnelForRemoteServer returns the port it is given.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.BaseOutputReader;

import java.nio.charset.Charset;
import java.util.Collection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;

public class RubyProcessHandler extends KillableColoredProcessHandler implements RubyProcessHandlerEx {
  private static final Logger LOG = Logger.getInstance(RubyProcessHandler.class);
  private final boolean myAllowKillProcess;
  private final boolean myIsDebug;
  /**
   * Concurrent set, because listeners may be added and removed from different threads; it holds
   * classes rather than instances, so two listeners of the same class share one entry.
   */
  private final Collection<Class> myListenerClasses = ContainerUtil.newConcurrentSet();
  private final boolean myWithBlockingRead;

  /**
   * Keeps the default non-blocking output reading.
   */
  protected RubyProcessHandler(@NotNull Process process, @NotNull String commandLine, @NotNull Charset charset, @Nullable String runnerId) {
    this(process, commandLine, charset, runnerId, false);
  }

  protected RubyProcessHandler(@NotNull Process process, @NotNull String commandLine,
                               @NotNull Charset charset, @Nullable String runnerId,
                               boolean withBlockingRead) {
    super(process, commandLine, charset);
    // True for any runner other than "RubyDebugRunner", including a null runnerId; for the debug
    // runner it is true only when the VM option disabling the debugger interrupt handler is set.
    myAllowKillProcess = RubyVMOptions.isDisableDebuggerIntHandler() || !"RubyDebugRunner".equals(runnerId);
    myIsDebug = "RubyDebugRunner".equals(runnerId);
    myWithBlockingRead = withBlockingRead;
  }

  /**
   * Created RubyProcessHandler using encoding, specified in IDE vmoptions
   *
   * @return Created handler
   */
  @ApiStatus.ScheduledForRemoval(inVersion = "2019.1")
  @Deprecated
  public static @NotNull RubyProcessHandler createProcessHandler(@NotNull Process process,
                                                                 @NotNull GeneralCommandLine commandLine,
                                                                 @Nullable String runnerId) {
    // The assert is checked only when assertions are enabled; without it, any other
    // GeneralCommandLine fails at the cast with ClassCastException.
    assert commandLine instanceof RubyCommandLine : "Got " + commandLine.getClass() + " instead of RubyCommandLine";
    return createProcessHandler(process, (RubyCommandLine)commandLine, runnerId);
  }

  /**
   * Created RubyProcessHandler using encoding, specified in IDE vmoptions
   *
   * @return Created handler
   */
  public static @NotNull RubyProcessHandler createProcessHandler(@NotNull Process process,
                                                                 @NotNull RubyCommandLine commandLine,
                                                                 @Nullable String runnerId) {
    // The command line supplies both its display string and the blocking-read flag.
    return new RubyProcessHandler(process, commandLine.getCommandLineString(), getOutputEncoding(), runnerId, commandLine.isWithBlockingRead());
  }

  @Override
  public boolean shouldKillProcessSoftly() {
    // With runnerId "RubyDebugRunner" and the interrupt-handler option unset, this is false, so
    // soft killing is refused for debug runs.
    return myAllowKillProcess;
  }

  protected boolean shouldDestroyProcessRecursively() {
    return true;
  }

  @Override
  protected boolean destroyProcessGracefully() {
    if (SystemInfo.isUnix && myIsDebug) {
      // On Unix debug runs, the graceful stop is sent twice; && short-circuits, so the second
      // attempt runs only if the first reports success, and the result is true only if both
      // succeed.
      return super.destroyProcessGracefully() && super.destroyProcessGracefully();
    }
    return super.destroyProcessGracefully();
  }

  /**
   * @return Output encoding. If encoding was specified in IDE vmoption, appropriate charset,
   * specified in vmoption, will be returned
   */
  public static @NotNull Charset getOutputEncoding() {
    // Starts from the IDE default charset; the console-encoding VM option overrides it only when
    // Java can resolve its name.
    Charset encoding = EncodingManager.getInstance().getDefaultCharset();
    String customEncodingName = RubyVMOptions.getConsoleCustomEncodingProperty();

    if ( customEncodingName != null) {
      Charset customEncoding = CharsetToolkit.forName( customEncodingName );

      if ( customEncoding != null ) {
        encoding = customEncoding;
      }
      else {
        // An unknown encoding name does not fail the call: it is logged and the default charset is
        // kept.
        LOG.error( "Java charset wasn't found for encoding: " + customEncodingName + ". IDE default encoding will be used." );
      }
    }

    return encoding;
  }

  @Override
  public void addTunnel(@NotNull PortForwarding portForwarding) throws ExecutionException {
    //nothing
  }

  @Override
  public int addTunnelForRemoteServer(int port) {
    // Returning remotePort unchanged means, by the interface contract, that no tunnel was created.
    return port;
  }

  @Nullable
  @Override
  public String getCommandLine() {
    return super.getCommandLine();
  }

  @Override
  public void addProcessListener(ProcessListener listener) {
    myListenerClasses.add( listener.getClass() );
    super.addProcessListener(listener);
  }

  @Override
  public void removeProcessListener(ProcessListener listener) {
    myListenerClasses.remove( listener.getClass() );
    super.removeProcessListener(listener);
  }

  public boolean hasProcessListener(@NotNull final Class<? extends ProcessListener> listenerClazz) {
    // Exact class match: a listener whose class is a subclass of listenerClazz does not count.
    return myListenerClasses.contains( listenerClazz );
  }

  @NotNull
  @Override
  protected BaseOutputReader.Options readerOptions() {
    // Blocking reads are used only when the command line asked for them; otherwise the superclass
    // options apply.
    return myWithBlockingRead ? BaseOutputReader.Options.BLOCKING : super.readerOptions();
  }
}
