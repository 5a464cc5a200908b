/*
 * Waits on a local server socket for debugged processes to report themselves, and attaches a
 * debugger proxy for each report. An accept thread answers every connection with whether a proxy
 * may be spawned, reads a port number of up to five bytes, and closes the socket. A pooled task
 * then optionally tunnels that port, builds a proxy and target, and registers it with the debug
 * process. setProcess must come first for reports to spawn proxies, and stop closes the socket so
 * the loop ends.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyDebugTarget;

public class RubyProcessDispatcher {
  private static final Logger LOG = Logger.getInstance(RubyProcessDispatcher.class);
  /**
   * Numbers the accept threads in their names.
   */
  private static int ourAcceptorCount = 0;

  /**
   * Set by the first connection; when a master connection is expected, that first one is the main
   * proxy and gets no spawned proxy.
   */
  private AtomicBoolean myWasMainProxyConnected = new AtomicBoolean(false);
  private volatile ServerSocket myServerSocket;
  private volatile boolean myShouldAccept = true;
  private final String myRemoteHost;
  private final boolean mySupportsNonSuspendedFramesReading;
  private final boolean mySupportsCatchpointRemoval;
  private final boolean myMasterConnectionExpected;
  private RubyDebugProcess myProcess;
  @Nullable
  private RubyProcessHandlerEx myProcessHandler;

  public RubyProcessDispatcher(String host,
                               int port,
                               boolean supportsNonSuspendedFramesReading,
                               boolean supportsCatchpointRemoval,
                               boolean masterConnectionExpected) throws ExecutionException {
    myRemoteHost = host;
    mySupportsNonSuspendedFramesReading = supportsNonSuspendedFramesReading;
    mySupportsCatchpointRemoval = supportsCatchpointRemoval;
    myMasterConnectionExpected = masterConnectionExpected;
    try {
      // The actual bound port is read back through getPort, which must be called before stop
      // clears the socket.
      myServerSocket = new ServerSocket(port);
    }
    catch (IOException e) {
      throw new ExecutionException("Failed to find free socket port for process dispatcher", e);
    }
  }

  public void start() {
    new Thread("RubyProcessDispatcher " + (ourAcceptorCount++)) {
      @Override
      public void run() {
        while (myShouldAccept) {
          try {
            final Socket socket = myServerSocket.accept();

            try {
              PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
              // Written as true when a main connection came earlier or none is expected. Example:
              // with a master expected, the first connection gets false, and the second gets true
              // and goes on to send its port.
              final boolean oldWasMainProxyConnected = myWasMainProxyConnected.getAndSet(true) || !myMasterConnectionExpected;
              writer.println(oldWasMainProxyConnected);
              if (oldWasMainProxyConnected && myProcess != null) {
                // Five bytes hold any decimal port up to 65535; a single read may return fewer,
                // and only the bytes read are parsed.
                final byte[] in = new byte[5];
                final int result = socket.getInputStream().read(in);
                if (result > 0) {
                  spawnProxy(in, result);
                }
              }
            }
            catch (IOException e) {
              LOG.error(e);
            }
            finally {
              // The socket is closed after the exchange in every case; the proxy connects
              // separately to the reported port.
              if (!socket.isClosed()) {
                socket.close();
              }
            }
          }
          catch (IOException ignored) {
            if (myServerSocket == null) {
              myShouldAccept = false;
            }
          }
        }
      }
    }.start();
  }

  private void spawnProxy(final byte[] in, final int length) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      int localPort = Integer.parseInt(new String(in, 0, length, StandardCharsets.UTF_8));
      try {
        if (myProcessHandler != null) {
          // For process handlers that tunnel, the reported port is replaced by the local end of
          // the tunnel.
          localPort = myProcessHandler.addTunnelForRemoteServer(localPort);
        }
        final int timeout = RubyDebuggerSettings.getInstance().getState().getTimeout();
        RubyDebuggerProxy rubyDebuggerProxy = new RubyDebuggerProxy(timeout,
                                                                    mySupportsNonSuspendedFramesReading,
                                                                    true,
                                                                    mySupportsCatchpointRemoval);

        final RubyDebugTarget rubyDebugTarget = new RubyDebugTarget(rubyDebuggerProxy, myRemoteHost, localPort);
        rubyDebuggerProxy.setDebugTarget(rubyDebugTarget);
        // The proxy is registered with the debug process before it is attached.
        myProcess.registerDebuggerProxy(rubyDebuggerProxy);
        myProcess.attachToProxy(rubyDebuggerProxy);
        LOG.info("Connected to " + myRemoteHost + ":" + localPort);
      }
      catch (Exception e) {
        LOG.error("Failed to connect to process at " + myRemoteHost + ":" + localPort, e);
      }
    });
  }

  public void stop() {
    if (myServerSocket != null && !myServerSocket.isClosed()) {
      try {
        myServerSocket.close();
      }
      catch (IOException ignored) {
      }
    }
    // The flag and field are cleared after closing, so a failed accept in the thread sees a null
    // socket and stops.
    myShouldAccept = false;
    myServerSocket = null;
  }

  public int getPort() {
    return myServerSocket.getLocalPort();
  }

  public void setProcess(final RubyDebugProcess process) {
    myProcess = process;
  }

  public void setProcessHandler(@Nullable ProcessHandler processHandler) {
    // Handlers of any other type are ignored, leaving the earlier handler, or null, in place.
    if (processHandler instanceof RubyProcessHandlerEx) {
      myProcessHandler = (RubyProcessHandlerEx)processHandler;
    }
  }
}
