/*
 * Tests the debugger proxy over a real loopback socket. startDebugger opens a server on a free
 * port and runs a thread that records each command line the proxy sends and replies with the
 * answer mapped to that line, or with nothing. Each test then drives attach, reads of threads,
 * frames and variables, resume, breakpoint removal and finish, and compares the recorded commands
 * with the expected order. Events from the proxy go into a blocking queue that tests poll with a
 * timeout. Other tests cover error replies, the debugger closing the connection, and no reply or
 * no listener within the timeout.
 */
package org.rubyforge.debugcommons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.rubyforge.debugcommons.model.IRubyBreakpoint;
import org.rubyforge.debugcommons.model.IRubyLineBreakpoint;
import org.rubyforge.debugcommons.model.RubyDebugTarget;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.RubyThreadInfo;
import org.rubyforge.debugcommons.model.RubyVariable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The proxy against a fake debugger on the loopback address: the test plays the debugger's side,
 * answering each command line with the XML the debugger writes.
 */
class RubyDebuggerProxyTest {
  /**
   * Appears both in breakpoint commands and in the answer keys, so both must spell it the same for
   * the map lookups to match.
   */
  private static final String FILE = "/app/lib/greeter.rb";

  /**
   * Added to by the debugger thread and read by the test thread; the copy-on-write list is safe to
   * use from both.
   */
  private final List<String> myCommands = new CopyOnWriteArrayList<>();
  /**
   * Filled by the listener that startDebugger registers; tests poll it with a timeout rather than
   * sleeping.
   */
  private final BlockingQueue<RubyDebugEvent> myEvents = new LinkedBlockingQueue<>();
  private ServerSocket myServer;
  /**
   * Volatile because the debugger thread assigns it after accept, while the test thread closes it.
   */
  private volatile Socket myClient;
  private Thread myDebugger;

  @AfterEach
  void closeDebugger() throws IOException {
    // Closing the server or the client socket makes the debugger thread's accept or read throw an
    // IOException, which the thread swallows.
    if (myServer != null) myServer.close();
    if (myClient != null) myClient.close();
  }

  @Test
  void mainExchange() throws Exception {
    // Keys are exact command lines, so any change in spacing or separators in what the proxy sends
    // leaves that command unanswered. In the inspect key, the backslash-n is literal text: the
    // expression's newline travels escaped so the command stays on one line.
    final RubyDebuggerProxy proxy = startDebugger(5, Map.of(
      "break " + FILE + ":3", "<breakpointAdded no=\"1\" location=\"" + FILE + ":3\"/>",
      "start", "<breakpoint file=\"" + FILE + "\" line=\"3\" threadId=\"1\"/>",
      "thread list", "<threads><thread id=\"1\" status=\"run\" current=\"yes\"/><thread id=\"2\" status=\"sleep\" pid=\"77\"/></threads>",
      "th 1 ; where", "<frames><frame no=\"1\" file=\"" + FILE + "\" line=\"3\" current=\"true\"/>" +
                      "<frame no=\"2\" file=\"/app/main.rb\" line=\"9\"/></frames>",
      "th 1 ; frame 1 ; var local", "<variables><variable name=\"name\" kind=\"local\" value=\"World\" type=\"String\" " +
                                    "hasChildren=\"false\" objectId=\"+0x10\"/><variable name=\"opts\" kind=\"local\" " +
                                    "value=\"{...}\" type=\"Hash\" hasChildren=\"true\" objectId=\"+0x20\" size=\"1\"/></variables>",
      "th 1 ; frame 1 ; var instance +0x20", "<variables><variable name=\"loud\" kind=\"instance\" value=\"true\" " +
                                             "type=\"TrueClass\" hasChildren=\"false\" objectId=\"+0x30\"/></variables>",
      "th 1 ; frame 1 ; var inspect name +\\n\"!\"", "<message>evaluating</message><variables><variable name=\"name + &quot;!&quot;\" " +
                                                     "kind=\"local\" value=\"World!\" type=\"String\" hasChildren=\"false\" objectId=\"+0x40\"/></variables>",
      "delete 1", "<breakpointDeleted no=\"1\"/>"));
    final IRubyLineBreakpoint breakpoint = lineBreakpoint(FILE, 3);
    // attach sends the breakpoint and then start, which are the first two recorded commands; the
    // answer to start is the breakpoint hit.
    proxy.attach(false, new IRubyBreakpoint[]{breakpoint}, List.of(), List.of(), false);

    // The hit arrives asynchronously; poll returns null after 5 seconds, and the next assert
    // reports that.
    final RubyDebugEvent hit = myEvents.poll(5, TimeUnit.SECONDS);
    assertNotNull(hit);
    assertTrue(hit.isSuspensionType());
    // Checks path, line and thread id in one string, here /app/lib/greeter.rb:3 1.
    assertEquals(FILE + ":3 1", hit.getFilePath() + ":" + hit.getLine() + " " + hit.getThreadId());
    final RubyThread thread = hit.getRubyThread();
    assertTrue(thread.isSuspended());

    final RubyThreadInfo[] infos = proxy.readThreadInfo();
    // updateThreads must keep the RubyThread object that the event created for id 1, which the
    // assertSame checks.
    proxy.getDebugTarget().updateThreads(infos);
    assertSame(thread, proxy.getDebugTarget().getThreadById(1));
    // The second entry's status and pid come from its sleep and 77 attributes.
    assertEquals("Thread 2 [sleep] 77", "Thread " + infos[1].getId() + " [" + infos[1].getStatus() + "] " + infos[1].getPid());

    // getFrames sends th 1 ; where, and each frame prints as #number file:line.
    final RubyFrame[] frames = thread.getFrames();
    assertEquals("[#1 /app/lib/greeter.rb:3, #2 /app/main.rb:9]", List.of(frames).toString());
    final RubyVariable[] locals = frames[0].getVariables();
    assertEquals("[name = World, opts = {...}]", List.of(locals).toString());
    // An attribute outside the usual set, such as size, is kept among the additional tags.
    assertEquals("1", locals[1].getVariableInfo().getAdditionalTags().get("size"));
    // Expanding the Hash sends var instance with its object id +0x20.
    final RubyVariable[] children = locals[1].getValue().getVariables();
    assertEquals("loud = true", children[0].toString());
    assertSame(locals[1], children[0].getParent());
    assertTrue(children[0].isHashValue());
    // The message element before the variables is read past, and the result comes from the
    // variable that follows it.
    assertEquals("World!", frames[0].inspectExpression("name +\n\"!\"").getValue().getValueString());

    // cont has no answer mapped, and the thread counts as running again right after resume.
    proxy.resume(thread);
    assertFalse(thread.isSuspended());
    // Sends delete with number 1, taken from the breakpointAdded answer.
    proxy.removeBreakpoint(breakpoint);
    // finish(true) sends kill, after which the debugger thread closes the connection.
    proxy.finish(true);
    // Waits until the debugger thread's read loop ends, so myCommands is complete before it is
    // compared.
    myDebugger.join(5000);
    assertEquals(List.of("break " + FILE + ":3", "start", "thread list", "th 1 ; where", "th 1 ; frame 1 ; var local",
                         "th 1 ; frame 1 ; var instance +0x20", "th 1 ; frame 1 ; var inspect name +\\n\"!\"", "th 1 ; cont",
                         "delete 1", "kill"), myCommands);
    assertTrue(proxy.isFinished());
  }

  @Test
  void errorAnswersFailTheCommandAndTheSessionGoesOn() throws Exception {
    // The break command gets an error element and the inspect gets a processingException; only
    // where has a normal answer.
    final RubyDebuggerProxy proxy = startDebugger(5, Map.of(
      "break " + FILE + ":99", "<error>There are only 12 lines in file greeter.rb</error>",
      "th 1 ; frame 1 ; var inspect nope", "<processingException type=\"NameError\" message=\"undefined local variable nope\"/>",
      "th 1 ; where", "<frames><frame no=\"1\" file=\"" + FILE + "\" line=\"3\"/></frames>"));
    final IRubyLineBreakpoint wrongLine = lineBreakpoint(FILE, 99);
    proxy.attach(false, new IRubyBreakpoint[]{wrongLine}, List.of(), List.of(), false);
    // start has no answer here, so no event arrives, and the thread is created directly in order
    // to read its frames.
    final RubyThread thread = proxy.getDebugTarget().getOrCreateThread(1);
    final RubyFrame frame = thread.getFrames()[0];

    final RubyDebuggerException error = assertThrows(RubyDebuggerException.class, () -> frame.inspectExpression("nope"));
    // The processingException becomes the exception message in the form type: message.
    assertEquals("NameError: undefined local variable nope", error.getMessage());
    // A breakpoint the debugger refused has no number, so removing it sends nothing.
    proxy.removeBreakpoint(wrongLine);
    // The session still answers normally after both failures.
    assertEquals(1, thread.getFrames().length);
    // start is sent even though the breakpoint was refused, and no delete appears.
    assertEquals(List.of("break " + FILE + ":99", "start", "th 1 ; where", "th 1 ; frame 1 ; var inspect nope"), myCommands);
    assertFalse(proxy.isFinished());
  }

  @Test
  void theDebuggerClosingTheConnectionEndsTheSession() throws Exception {
    // suspended gives a suspension event just as a breakpoint hit does.
    final RubyDebuggerProxy proxy = startDebugger(5, Map.of("start", "<suspended file=\"" + FILE + "\" line=\"4\" threadId=\"1\"/>"));
    proxy.attach(false, new IRubyBreakpoint[0], List.of(), List.of(), false);
    assertTrue(myEvents.poll(5, TimeUnit.SECONDS).isSuspensionType());
    final RubyThread thread = proxy.getDebugTarget().getThreadById(1);

    // Closes the debugger's side of the connection while the proxy is still attached.
    myClient.close();
    assertThrows(RubyDebuggerException.class, thread::getFrames);
    // The end of the connection is reported as a terminate event whose origin is the proxy itself.
    final RubyDebugEvent end = myEvents.poll(5, TimeUnit.SECONDS);
    assertTrue(end.isTerminateType());
    assertSame(proxy, end.getOrigin());
    assertTrue(proxy.isFinished());
    // Once finished, waiting for the proxy returns false rather than true.
    assertFalse(proxy.waitForDebuggerProxyReady());
  }

  @Test
  void noAnswerOrNoDebuggerInTimeFails() throws Exception {
    // A timeout of 1 with no answers, so every request goes unanswered.
    final RubyDebuggerProxy silent = startDebugger(1, Map.of());
    silent.attach(false, new IRubyBreakpoint[0], List.of(), List.of(), false);
    final long start = System.currentTimeMillis();
    final RubyDebuggerException noAnswer = assertThrows(RubyDebuggerException.class, silent::readThreadInfo);
    assertTrue(noAnswer.getMessage().startsWith("No answer to 'thread list'"), noAnswer.getMessage());
    // The timeout counts in seconds; 900 ms allows for timer granularity.
    assertTrue(System.currentTimeMillis() - start >= 900);

    // Closing the server leaves no listener on this port, so connecting to it should fail.
    final int freePort = myServer.getLocalPort();
    myServer.close();
    final RubyDebuggerProxy unreachable = new RubyDebuggerProxy(1, false, true, false);
    unreachable.setDebugTarget(new RubyDebugTarget(unreachable, "127.0.0.1", freePort));
    assertThrows(RubyDebuggerException.class,
                 () -> unreachable.attach(false, new IRubyBreakpoint[0], List.of(), List.of(), false));
    assertFalse(unreachable.waitForDebuggerProxyReady());
  }

  /** Starts the fake debugger and a proxy for it; the debugger answers the commands it knows and nothing else. */
  private RubyDebuggerProxy startDebugger(final int timeout, final Map<String, String> answers) throws IOException {
    // Port 0 lets the system pick a free port, the backlog of 1 fits the single proxy, and the
    // loopback address keeps the socket local.
    myServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    myDebugger = new Thread(() -> {
      try {
        // Blocks until the proxy connects during attach.
        myClient = myServer.accept();
        // Autoflush is on so that each println reaches the proxy at once.
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(myClient.getOutputStream(), StandardCharsets.UTF_8), true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(myClient.getInputStream(), StandardCharsets.UTF_8));
        String command;
        // Ends when readLine returns null or throws, that is, when either side closes the
        // connection.
        while ((command = in.readLine()) != null) {
          myCommands.add(command);
          final String answer = answers.get(command);
          // Commands without an answer get no reply, which is what makes requests time out or pass
          // unanswered.
          if (answer != null) out.println(answer);
          // After kill the socket is closed, so the next readLine throws and the thread ends.
          if (command.equals("kill")) myClient.close();
        }
      }
      catch (IOException ignored) {
      }
    }, "fake debugger");
    // A daemon thread, so a thread stuck in accept does not keep the JVM running.
    myDebugger.setDaemon(true);
    myDebugger.start();
    // The first argument is the answer timeout; the other flags match the ones used for the
    // unreachable proxy.
    final RubyDebuggerProxy proxy = new RubyDebuggerProxy(timeout, false, true, false);
    proxy.setDebugTarget(new RubyDebugTarget(proxy, "127.0.0.1", myServer.getLocalPort()));
    // Every event the proxy fires is added to the queue.
    proxy.addRubyDebugEventListener(myEvents::add);
    return proxy;
  }

  private static IRubyLineBreakpoint lineBreakpoint(final String file, final int line) {
    // A minimal enabled line breakpoint with no condition, with isAllSuspensions false.
    return new IRubyLineBreakpoint() {
      @Override public String getFilePath() { return file; }
      @Override public int getLineNumber() { return line; }
      @Override public String getCondition() { return null; }
      @Override public boolean isAllSuspensions() { return false; }
      @Override public boolean isEnabled() { return true; }
    };
  }
}
