/*
 * Speaks the debugger's line-command, XML-answer protocol for one session. attach calls connect,
 * which retries the socket until it opens, the timeout passes or the debuggee's process dies, then
 * starts a reader thread on the answer stream. Commands are written under myCommandLock; command
 * keeps that lock until the reader thread puts an answer with the expected tag into myAnswers, so
 * each answer meets the command that asked for it. Suspensions and the end of the stream become
 * events that a single dispatcher thread passes to the listeners in order. setDebugTarget must
 * come before attach, and every command fails until connect has set up the writer.
 */
package org.rubyforge.debugcommons;

import com.intellij.openapi.diagnostic.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.rubyforge.debugcommons.model.ExceptionSuspensionPoint;
import org.rubyforge.debugcommons.model.ExpressionInfo;
import org.rubyforge.debugcommons.model.IRubyBlockBreakpoint;
import org.rubyforge.debugcommons.model.IRubyBreakpoint;
import org.rubyforge.debugcommons.model.IRubyExceptionBreakpoint;
import org.rubyforge.debugcommons.model.IRubyLineBreakpoint;
import org.rubyforge.debugcommons.model.RubyDebugTarget;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyStepVariant;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.RubyThreadInfo;
import org.rubyforge.debugcommons.model.RubyVariable;
import org.rubyforge.debugcommons.model.RubyVariableInfo;
import org.rubyforge.debugcommons.model.SuspensionPoint;
import org.rubyforge.debugcommons.model.UnableToStepSuspensionPoint;
import org.rubyforge.debugcommons.reader.ErrorReader;
import org.rubyforge.debugcommons.reader.ExpressionInfoReader;
import org.rubyforge.debugcommons.reader.SpecialVariableReader;
import org.rubyforge.debugcommons.reader.StepVariantsReader;
import org.rubyforge.debugcommons.reader.SuspensionLocationReader;
import org.rubyforge.debugcommons.reader.VariablesReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The client of the debugger's protocol. The debuggee's debugger listens on the target's host and
 * port; the proxy connects there, writes one command a line and reads a stream of XML elements
 * back. A reader thread parses that stream: suspension, exception and termination elements become
 * events for the listeners, every other element is the answer to the command last written.
 */
public class RubyDebuggerProxy {
    private static final Logger LOG = Logger.getInstance(RubyDebuggerProxy.class);
    /**
     * Tag of the answer the reader posts when the stream ends, so a command still waiting fails at
     * once instead of after the timeout.
     */
    private static final String TERMINATED = "terminated";

    /**
     * Seconds; the same length bounds connecting, waitForDebuggerProxyReady and each single
     * answer.
     */
    private final int myTimeout;
    private final boolean mySupportsNonSuspendedFramesReading;
    private final boolean myStartOnAttach;
    /**
     * Without it, removing an exception breakpoint sends nothing.
     */
    private final boolean mySupportsCatchpointRemoval;

    /**
     * Listeners may be added or removed while the dispatcher iterates; iteration then sees the
     * list as it was when it began.
     */
    private final List<RubyDebugEventListener> myListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by the reader thread and drained by command, which clears it first so answers left
     * from earlier elements are not taken for the new one.
     */
    private final LinkedBlockingQueue<Answer> myAnswers = new LinkedBlockingQueue<>();
    /**
     * The number the debugger gave each line breakpoint, which delete needs; entries are read and
     * changed only while holding the map's own lock.
     */
    private final Map<IRubyBreakpoint, Integer> myBreakpointIds = new HashMap<>();
    /**
     * Held by send for one line and by command for a whole exchange; being reentrant, command's
     * own send call inside it does not block.
     */
    private final Object myCommandLock = new Object();
    /**
     * Guards the wait and notify on myConnected and myFinished.
     */
    private final Object myStateLock = new Object();
    /** Listeners run here, not on the reader thread, so that they can send commands and read the answers. */
    private final ExecutorService myDispatcher = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "Ruby debugger events");
        // Daemon, so the dispatcher alone does not keep the JVM running.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Host, port and process to connect to, and the source of the RubyThread objects that
     * suspensions report.
     */
    private RubyDebugTarget myDebugTarget;
    private Socket mySocket;
    /**
     * Null until connect succeeds; send refuses to write while it is.
     */
    private PrintWriter myWriter;
    private volatile boolean myConnected;
    private volatile boolean myFinished;
    /**
     * Set by the reader on each suspension; global variables and step variants are read for this
     * thread.
     */
    private volatile RubyThread myLastSuspendedThread;
    /**
     * Set by runTo, and taken and cleared by the reader at the next suspension.
     */
    private volatile Integer myRunToBreakpointId;
    /** Commands that let a thread go on (cont and the steps) being sent; see fire. */
    private final AtomicInteger myResuming = new AtomicInteger();

    /**
     * @param timeout                          seconds to wait for the connection and for each answer
     * @param supportsNonSuspendedFramesReading whether frames of running threads can be read
     * @param startOnAttach                    whether the debuggee is told to start once attached
     * @param supportsCatchpointRemoval        whether the debugger can remove a catchpoint
     */
    public RubyDebuggerProxy(final int timeout, final boolean supportsNonSuspendedFramesReading,
                             final boolean startOnAttach, final boolean supportsCatchpointRemoval) {
        myTimeout = timeout;
        mySupportsNonSuspendedFramesReading = supportsNonSuspendedFramesReading;
        myStartOnAttach = startOnAttach;
        mySupportsCatchpointRemoval = supportsCatchpointRemoval;
    }

    public void setDebugTarget(final RubyDebugTarget debugTarget) {
        myDebugTarget = debugTarget;
    }

    public RubyDebugTarget getDebugTarget() {
        return myDebugTarget;
    }

    public boolean supportsNonSuspendedFramesReading() {
        return mySupportsNonSuspendedFramesReading;
    }

    public void addRubyDebugEventListener(final RubyDebugEventListener listener) {
        myListeners.add(listener);
    }

    public void removeRubyDebugEventListener(final RubyDebugEventListener listener) {
        myListeners.remove(listener);
    }

    /**
     * Connects to the debugger, sets the file filters and the breakpoints, and lets the debuggee
     * run.
     */
    public void attach(final boolean enableFileFiltering, final IRubyBreakpoint[] breakpoints,
                       final Collection<String> dirsToInclude, final Collection<String> dirsToExclude,
                       final boolean blockBreakpointsSupported) throws RubyDebuggerException {
        // connect comes first so that send has a writer; start is sent last, after the filters and
        // breakpoints are in place.
        connect();
        if (enableFileFiltering) {
            send("file-filter on");
            // Directory commands are written without waiting for an answer.
            for (String dir : dirsToInclude) send("include " + dir);
            for (String dir : dirsToExclude) send("exclude " + dir);
        }
        for (IRubyBreakpoint breakpoint : breakpoints) {
            // A breakpoint that cannot be set is only logged and does not stop the attach.
            addBreakpoint(breakpoint, blockBreakpointsSupported);
        }
        if (myStartOnAttach) {
            send("start");
        }
    }

    private void connect() throws RubyDebuggerException {
        if (myDebugTarget == null) throw new RubyDebuggerException("no debug target");
        // Example: a timeout of 10 gives up 10000 ms from now.
        final long deadline = System.currentTimeMillis() + myTimeout * 1000L;
        IOException last = null;
        Socket socket = null;
        while (socket == null) {
            try {
                socket = new Socket(myDebugTarget.getHost(), myDebugTarget.getPort());
            }
            catch (IOException e) {
                last = e;
                final Process process = myDebugTarget.getProcess();
                // A null process is not checked, so only the deadline ends the retries then.
                if (System.currentTimeMillis() > deadline || (process != null && !process.isAlive())) {
                    // Marks the session finished, so that waitForDebuggerProxyReady stops waiting
                    // and returns false.
                    finished();
                    throw new RubyDebuggerException("Cannot connect to the debugger at " + myDebugTarget.getHost() + ":" +
                                                    myDebugTarget.getPort(), last);
                }
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie) {
                    // Keeps the interrupt flag set for the caller.
                    Thread.currentThread().interrupt();
                    throw new RubyDebuggerException(ie);
                }
            }
        }
        final XmlPullParser xpp;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            // The debugger writes elements one after another with no root: the stream is read as
            // the children of an opening tag that never closes.
            xpp.setInput(new InputStreamReader(new SequenceInputStream(
                    new ByteArrayInputStream("<stream>".getBytes(StandardCharsets.UTF_8)), socket.getInputStream()),
                                               StandardCharsets.UTF_8));
            // Auto-flush: println pushes each command onto the socket at once.
            myWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }
        catch (XmlPullParserException | IOException e) {
            // The socket is closed here because mySocket has not been set yet, so finish would not
            // close it.
            closeQuietly(socket);
            throw new RubyDebuggerException("Cannot read the debugger's answers", e);
        }
        mySocket = socket;
        synchronized (myStateLock) {
            // Set only after the writer exists, so a thread woken here can send at once.
            myConnected = true;
            myStateLock.notifyAll();
        }
        // Reads on its own daemon thread, named after the port, until the stream ends.
        final Thread reader = new Thread(() -> readLoop(xpp), "Ruby debugger reader " + myDebugTarget.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits up to the timeout for the connection; false when it did not come or is over. */
    public boolean waitForDebuggerProxyReady() {
        final long deadline = System.currentTimeMillis() + myTimeout * 1000L;
        synchronized (myStateLock) {
            // The loop guards against spurious wakeups and recomputes the time left each round, so
            // the total wait stays within the timeout.
            while (!myConnected && !myFinished) {
                final long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    myStateLock.wait(left);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // A session that connected and then finished also gives false.
            return myConnected && !myFinished;
        }
    }

    public boolean isFinished() {
        return myFinished;
    }

    /** Ends the session: a forced finish stops the debuggee, otherwise it runs on without the debugger. */
    public void finish(final boolean forced) {
        // A second call does nothing.
        if (myFinished) return;
        if (myConnected) {
            try {
                // kill stops the debuggee, quit leaves it running; a failure is only logged at
                // debug level since the session ends either way.
                send(forced ? "kill" : "quit");
            }
            catch (RubyDebuggerException e) {
                LOG.debug(e);
            }
        }
        // myFinished is set before the socket closes, so readLoop does not log the failure that
        // closing causes as an unexpected end.
        finished();
        closeQuietly(mySocket);
    }

    // -- breakpoints --

    public void addBreakpoint(final IRubyBreakpoint breakpoint, final boolean blockBreakpointsSupported) {
        // Breakpoints given before the connection or while disabled are ignored.
        if (!myConnected || !breakpoint.isEnabled()) return;
        if (breakpoint instanceof IRubyExceptionBreakpoint) {
            // Exception breakpoints get no id and wait for a catchpointSet answer.
            commandQuietly("catch " + ((IRubyExceptionBreakpoint)breakpoint).getException(), "catchpointSet");
            return;
        }
        // Kinds other than exception and line breakpoints are ignored.
        if (!(breakpoint instanceof IRubyLineBreakpoint)) return;
        final IRubyLineBreakpoint line = (IRubyLineBreakpoint)breakpoint;
        // Example: app.rb:12, or app.rb:12:1 for a block breakpoint when those are supported.
        String location = line.getFilePath() + ":" + line.getLineNumber();
        if (blockBreakpointsSupported && breakpoint instanceof IRubyBlockBreakpoint) {
            location += ":" + ((IRubyBlockBreakpoint)breakpoint).getBlockOrdinary();
        }
        // The id is the no attribute of the breakpointAdded answer; null when the command failed
        // or timed out, and then nothing is recorded.
        final Object id = commandQuietly("break " + location, "breakpointAdded");
        if (id == null) return;
        // Conditions are evaluated here when the breakpoint is hit, not by the debugger.
        synchronized (myBreakpointIds) {
            myBreakpointIds.put(breakpoint, (Integer)id);
        }
    }

    public void removeBreakpoint(final IRubyBreakpoint breakpoint) {
        if (!myConnected) return;
        if (breakpoint instanceof IRubyExceptionBreakpoint) {
            if (mySupportsCatchpointRemoval) {
                commandQuietly("catch " + ((IRubyExceptionBreakpoint)breakpoint).getException() + " off", "catchpointDeleted");
            }
            return;
        }
        final Integer id;
        synchronized (myBreakpointIds) {
            // The id is removed before the delete is sent; a breakpoint never added has none, and
            // nothing is sent.
            id = myBreakpointIds.remove(breakpoint);
        }
        if (id != null) {
            commandQuietly("delete " + id, "breakpointDeleted");
        }
    }

    // -- running and stepping --

    public void resume(final RubyThread thread) {
        // The count stays raised while the cont line is written, so fire holds back a suspension
        // the debugger reports at once; finally lowers it even when the call fails.
        myResuming.incrementAndGet();
        try {
            thread.resumed();
            // Selects the thread and continues it in one line; no answer is awaited and a failure
            // is only logged.
            commandQuietly("th " + thread.getId() + " ; cont", null);
        }
        finally {
            myResuming.decrementAndGet();
        }
    }

    /**
     * No answer is awaited; a failure is only logged.
     */
    public void threadPause(final int threadId) {
        commandQuietly("pause " + threadId, null);
    }

    public void sendStepIntoEnd(final RubyFrame frame, final boolean forceNewLine) throws RubyDebuggerException {
        // The + forms are chosen when forceNewLine is set.
        step(frame, forceNewLine ? "step+" : "step");
    }

    public void sendStepOver(final RubyFrame frame, final boolean forceNewLine) throws RubyDebuggerException {
        step(frame, forceNewLine ? "next+" : "next");
    }

    public void sendStepReturnEnd(final RubyFrame frame) throws RubyDebuggerException {
        step(frame, "finish");
    }

    public void sendSmartStepInto(final RubyFrame frame, final int variantId) throws RubyDebuggerException {
        step(frame, "step_into " + variantId);
    }

    /**
     * Unlike resume it uses send, so a write failure reaches the caller.
     */
    private void step(final RubyFrame frame, final String command) throws RubyDebuggerException {
        final RubyThread thread = frame.getThread();
        myResuming.incrementAndGet();
        try {
            thread.resumed();
            // The frame index selects the frame the step starts from.
            send("th " + thread.getId() + " ; frame " + frame.getIndex() + " ; " + command);
        }
        finally {
            myResuming.decrementAndGet();
        }
    }

    /** Sets a breakpoint that is removed at the next suspension, and resumes the thread. */
    public void runTo(final RubyThread thread, final String path, final int line, final boolean blockBreakpointsSupported)
            throws RubyDebuggerException {
        // If setting the breakpoint fails, the exception is thrown before the thread is resumed;
        // otherwise its id is stored first so the next suspension deletes it.
        myRunToBreakpointId = (Integer)command("break " + path + ":" + line, "breakpointAdded");
        resume(thread);
    }

    // -- reading --

    public RubyThreadInfo[] readThreadInfo() throws RubyDebuggerException {
        return (RubyThreadInfo[])command("thread list", "threads");
    }

    public RubyFrame[] readFrames(final RubyThread thread) throws RubyDebuggerException {
        // Frame data comes back without a thread; here each frame is paired with the thread it was
        // read for.
        final FrameInfo[] infos = (FrameInfo[])command("th " + thread.getId() + " ; where", "frames");
        final RubyFrame[] frames = new RubyFrame[infos.length];
        for (int i = 0; i < infos.length; i++) {
            final FrameInfo info = infos[i];
            frames[i] = new RubyFrame(thread, info.index, info.file, info.line, info.name, info.location);
        }
        return frames;
    }

    public RubyVariable[] readVariables(final RubyFrame frame) throws RubyDebuggerException {
        return toVariables(command(framePrefix(frame) + "var local", "variables"), frame, null);
    }

    public RubyVariable[] readGlobalVariables() throws RubyDebuggerException {
        // Read once into a local because the reader thread may replace it. The global variables
        // are attached to that thread's top frame, or to no frame when nothing has stopped yet.
        final RubyThread thread = myLastSuspendedThread;
        final RubyFrame frame = thread == null ? null : thread.getTopFrame();
        return toVariables(command("var global", "variables"), frame, null);
    }

    /** Children of a variable's value: all of them when count is negative, else count from from. */
    public RubyVariable[] readInstanceVariables(final RubyVariable variable, final int from, final int count)
            throws RubyDebuggerException {
        final RubyFrame frame = variable.getFrame();
        // A variable without a frame is read with no thread or frame selection.
        String command = (frame == null ? "" : framePrefix(frame)) + "var instance " + variable.getObjectId();
        // Example: from 0, count 50 adds " 0 50"; a count of -1 asks for every child.
        if (count >= 0) command += " " + from + " " + count;
        // Children are attached to the variable rather than directly to the frame.
        return toVariables(command(command, "variables"), frame, variable);
    }

    public RubyVariable readReturnValue(final RubyFrame frame) throws RubyDebuggerException {
        final RubyVariableInfo info = (RubyVariableInfo)command(framePrefix(frame) + "var return", "returnValue");
        return new RubyVariable(info, frame);
    }

    public RubyVariable inspectExpression(final RubyFrame frame, final String expression) throws RubyDebuggerException {
        final RubyVariable[] variables = toVariables(command(framePrefix(frame) + "var inspect " + escape(expression), "variables"),
                                                     frame, null);
        // Only the first variable of the answer is returned; an empty answer is turned into an
        // exception.
        if (variables.length == 0) throw new RubyDebuggerException("Cannot evaluate " + expression);
        return variables[0];
    }

    public ExpressionInfo getExpressionInfo(final RubyFrame frame, final String expression) throws RubyDebuggerException {
        return (ExpressionInfo)command(framePrefix(frame) + "expression_info " + escape(expression), "expressionInfo");
    }

    /** The calls and blocks of the current line of the last suspended thread; empty when none is. */
    public List<RubyStepVariant> getSmartStepIntoVariants() {
        final RubyThread thread = myLastSuspendedThread;
        // A new list is returned each time, so callers may change it.
        if (thread == null) return new ArrayList<>();
        try {
            final RubyFrame top = thread.getTopFrame();
            // Without a top frame only the thread is selected.
            final String prefix = top == null ? "th " + thread.getId() + " ; " : framePrefix(top);
            return new ArrayList<>(Arrays.asList((RubyStepVariant[])command(prefix + "step_variants", "variants")));
        }
        catch (RubyDebuggerException e) {
            // A failure is logged and gives an empty list rather than an exception.
            LOG.info(e);
            return new ArrayList<>();
        }
    }

    private static String framePrefix(final RubyFrame frame) {
        // Example: thread 3, frame 1 gives "th 3 ; frame 1 ; ".
        return "th " + frame.getThread().getId() + " ; frame " + frame.getIndex() + " ; ";
    }

    /** Commands are one line: line breaks are sent as the two characters \n. */
    private static String escape(final String text) {
        // CRLF is folded first so that it becomes one \n, not a stray \r followed by \n.
        return text.replace("\r\n", "\n").replace("\n", "\\n");
    }

    private static RubyVariable[] toVariables(final Object answer, final RubyFrame frame, final RubyVariable parent) {
        final RubyVariableInfo[] infos = (RubyVariableInfo[])answer;
        final RubyVariable[] result = new RubyVariable[infos.length];
        for (int i = 0; i < infos.length; i++) {
            // With a parent the variables are its children; without one they belong to the frame.
            result[i] = parent != null ? new RubyVariable(infos[i], parent) : new RubyVariable(infos[i], frame);
        }
        return result;
    }

    // -- the connection --

    private void send(final String command) throws RubyDebuggerException {
        // Checked before locking, so a finished session fails without waiting on the lock.
        if (myFinished || myWriter == null) throw new RubyDebuggerException("The debugger is not connected");
        if (LOG.isDebugEnabled()) LOG.debug("-> " + command);
        // The lock keeps lines written by different threads from interleaving.
        synchronized (myCommandLock) {
            myWriter.println(command);
            // PrintWriter does not throw on I/O failure, so its error flag is checked after each
            // line.
            if (myWriter.checkError()) throw new RubyDebuggerException("Cannot send '" + command + "' to the debugger");
        }
    }

    /** Sends a command, and waits for its answer when one is named; a failure is logged, and gives null. */
    private Object commandQuietly(final String command, final String answerTag) {
        try {
            // With no answer tag, the command is only written and nothing is awaited.
            if (answerTag != null) return command(command, answerTag);
            send(command);
        }
        catch (RubyDebuggerException e) {
            LOG.warn(e.getMessage());
        }
        return null;
    }

    /** Writes a command and waits for the answer of the given element, or an error. */
    private Object command(final String command, final String answerTag) throws RubyDebuggerException {
        // The lock stays held until the answer arrives, so no other command can take this one's
        // answer.
        synchronized (myCommandLock) {
            myAnswers.clear();
            send(command);
            // The timeout counts once for the whole wait, not per element read.
            final long deadline = System.currentTimeMillis() + myTimeout * 1000L;
            while (true) {
                final Answer answer;
                try {
                    // The remaining time is floored at 1 ms. Example: a timeout of 10 first polls
                    // about 10000 ms; once the deadline has passed, each poll waits 1 ms and an
                    // empty poll ends the wait.
                    answer = myAnswers.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RubyDebuggerException(e);
                }
                if (answer == null) throw new RubyDebuggerException("No answer to '" + command + "' in " + myTimeout + " s");
                // The stream has ended, so no answer can still come.
                if (TERMINATED.equals(answer.tag)) throw new RubyDebuggerException("The debugger closed the connection");
                if ("error".equals(answer.tag) || "processingException".equals(answer.tag)) {
                    throw new RubyDebuggerException(String.valueOf(answer.value));
                }
                // Answers with other tags are dropped and the wait goes on.
                if (answerTag.equals(answer.tag)) return answer.value;
            }
        }
    }

    private void readLoop(final XmlPullParser xpp) {
        try {
            String tag;
            // Reads start tags until the helper gives null.
            while ((tag = org.rubyforge.debugcommons.Util.nextStartTag(xpp)) != null) {
                // The synthetic root that connect put in front of the stream is passed over.
                if ("stream".equals(tag)) continue;
                readElement(xpp, tag);
            }
        }
        catch (IOException | XmlPullParserException | RuntimeException e) {
            // Failures after finish, such as the socket being closed, are not logged.
            if (!myFinished) LOG.debug("debugger connection ended", e);
        }
        // Order matters: first the session is marked finished, then a waiting command is woken
        // with the terminated answer, then listeners get the terminate event.
        finished();
        myAnswers.add(new Answer(TERMINATED, null));
        fire(RubyDebugEvent.terminated(this));
    }

    private void readElement(final XmlPullParser xpp, final String tag) throws IOException, XmlPullParserException {
        switch (tag) {
            case "breakpoint":
            case "suspended":
            case "exception":
                suspension(xpp, tag);
                break;
            case "message":
                // Messages are only logged and answer no command.
                LOG.info("debugger: " + ErrorReader.readMessage(xpp));
                break;
            case "error":
                myAnswers.add(new Answer("error", ErrorReader.readMessage(xpp)));
                break;
            case "processingException":
                // The answer text has the form type: message, and command turns it into an
                // exception.
                myAnswers.add(new Answer(tag, xpp.getAttributeValue(null, "type") + ": " + xpp.getAttributeValue(null, "message")));
                skip(xpp, tag);
                break;
            case "breakpointAdded":
                // The attribute must be read while the parser is on the start tag; skip leaves it
                // on the end tag, which has no attributes.
                final int id = intAttribute(xpp, "no");
                skip(xpp, tag);
                myAnswers.add(new Answer(tag, id));
                break;
            case "threads":
                myAnswers.add(new Answer(tag, readThreads(xpp)));
                break;
            case "frames":
                myAnswers.add(new Answer(tag, readFrameInfos(xpp)));
                break;
            case "variables":
                myAnswers.add(new Answer(tag, VariablesReader.readVariables(xpp)));
                break;
            case "returnValue":
                myAnswers.add(new Answer(tag, SpecialVariableReader.readVariable(xpp, tag)));
                break;
            case "expressionInfo":
                myAnswers.add(new Answer(tag, ExpressionInfoReader.readExpressionInfo(xpp)));
                break;
            case "variants":
                myAnswers.add(new Answer(tag, StepVariantsReader.readStepVariants(xpp)));
                break;
            default:
                // Elements without a reader still answer with a null value, which completes
                // commands that wait for breakpointDeleted, catchpointSet or catchpointDeleted.
                skip(xpp, tag);
                myAnswers.add(new Answer(tag, null));
        }
    }

    private void suspension(final XmlPullParser xpp, final String tag) throws IOException, XmlPullParserException {
        // Attributes are read while on the start tag, before the loop below moves past it.
        final String file = xpp.getAttributeValue(null, "file");
        final int line = intAttribute(xpp, "line");
        final int threadId = intAttribute(xpp, "threadId");
        final boolean unableToStep = Boolean.parseBoolean(xpp.getAttributeValue(null, "unableToStep"));
        final String type = xpp.getAttributeValue(null, "type");
        final String message = xpp.getAttributeValue(null, "message");
        RubySuspensionLocation location = null;
        // Stops at this element's own end tag; a location child is parsed and any other child is
        // skipped whole.
        while (!(next(xpp) == XmlPullParser.END_TAG && tag.equals(xpp.getName()))) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                if ("location".equals(xpp.getName())) location = SuspensionLocationReader.readSuspensionLocation(xpp);
                else skip(xpp, xpp.getName());
            }
        }
        final SuspensionPoint point;
        // breakpoint and suspended elements are treated alike; only the unableToStep attribute and
        // the exception tag change the point's class.
        if ("exception".equals(tag)) point = new ExceptionSuspensionPoint(file, line, threadId, type, message);
        else if (unableToStep) point = new UnableToStepSuspensionPoint(file, line, threadId);
        else point = new SuspensionPoint(file, line, threadId, location);

        RubyThread thread = null;
        // Without a target the event carries no thread.
        if (myDebugTarget != null) {
            thread = myDebugTarget.getOrCreateThread(threadId);
            thread.suspended();
            myLastSuspendedThread = thread;
        }
        final Integer runTo = myRunToBreakpointId;
        if (runTo != null) {
            // Cleared before the delete is sent, so a second suspension does not delete the
            // breakpoint again.
            myRunToBreakpointId = null;
            // The reader thread must not wait for an answer it is the one to read.
            final Thread remover = new Thread(() -> {
                try {
                    command("delete " + runTo, "breakpointDeleted");
                }
                catch (RubyDebuggerException e) {
                    LOG.debug(e);
                }
            }, "Ruby debugger run to cursor");
            remover.setDaemon(true);
            remover.start();
        }
        // The thread is marked suspended before the event is queued, so listeners see it stopped.
        fire(RubyDebugEvent.suspended(this, point, thread));
    }

    private static RubyThreadInfo[] readThreads(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final List<RubyThreadInfo> result = new ArrayList<>();
        while (!(next(xpp) == XmlPullParser.END_TAG && "threads".equals(xpp.getName()))) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            if ("thread".equals(xpp.getName())) {
                final String pid = xpp.getAttributeValue(null, "pid");
                // A missing or empty pid gives -1; current is true only for the value yes.
                result.add(new RubyThreadInfo(intAttribute(xpp, "id"), xpp.getAttributeValue(null, "status"),
                                              pid == null || pid.isEmpty() ? -1 : Integer.parseInt(pid.trim()),
                                              "yes".equals(xpp.getAttributeValue(null, "current"))));
            }
            // Moves to the end tag of this thread element, or past any other child, nested content
            // included.
            skip(xpp, xpp.getName());
        }
        return result.toArray(new RubyThreadInfo[0]);
    }

    private static FrameInfo[] readFrameInfos(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final List<FrameInfo> result = new ArrayList<>();
        while (!(next(xpp) == XmlPullParser.END_TAG && "frames".equals(xpp.getName()))) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
            // Children other than frame are skipped whole.
            if (!"frame".equals(xpp.getName())) {
                skip(xpp, xpp.getName());
                continue;
            }
            final FrameInfo info = new FrameInfo();
            // The frame's attributes are read while on its start tag, before its children.
            info.index = intAttribute(xpp, "no");
            info.file = xpp.getAttributeValue(null, "file");
            info.line = intAttribute(xpp, "line");
            info.name = xpp.getAttributeValue(null, "name");
            while (!(next(xpp) == XmlPullParser.END_TAG && "frame".equals(xpp.getName()))) {
                if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
                if ("location".equals(xpp.getName())) info.location = SuspensionLocationReader.readSuspensionLocation(xpp);
                else skip(xpp, xpp.getName());
            }
            result.add(info);
        }
        return result.toArray(new FrameInfo[0]);
    }

    private static int next(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final int event = xpp.next();
        // The end of the stream becomes an IOException, so loops waiting for an end tag cannot
        // spin at the end of input; readLoop catches it.
        if (event == XmlPullParser.END_DOCUMENT) throw new IOException("the debugger closed the connection");
        return event;
    }

    /** From a start tag, moves to its end tag. */
    private static void skip(final XmlPullParser xpp, final String tag) throws IOException, XmlPullParserException {
        // depth counts elements opened since the start tag, so an inner end tag of the same name
        // is not taken for the outer one. Example: at <a>, next <b> makes depth 1, </b> makes 0,
        // and </a> at depth 0 returns. Called while already on the end tag, it returns at once.
        int depth = 0;
        while (true) {
            if (xpp.getEventType() == XmlPullParser.END_TAG && tag.equals(xpp.getName()) && depth == 0) return;
            final int event = next(xpp);
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG && depth > 0) depth--;
        }
    }

    private static int intAttribute(final XmlPullParser xpp, final String name) {
        final String value = xpp.getAttributeValue(null, name);
        // A missing or empty attribute gives 0; text that is not a number throws
        // NumberFormatException, which ends readLoop.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private void fire(final RubyDebugEvent event) {
        // The single dispatcher thread hands events to the listeners in the order the reader fired
        // them.
        myDispatcher.execute(() -> {
            // The debug process marks its proxy as running right after a command that lets a thread go on returns: a
            // suspension that the debugger reports at once is handed on only once that command has returned, so that
            // the mark does not undo it. (The wait is for one line to be written, so it spins.)
            if (!event.isTerminateType()) {
                while (myResuming.get() > 0) Thread.onSpinWait();
            }
            for (RubyDebugEventListener listener : myListeners) {
                try {
                    listener.onDebugEvent(event);
                }
                catch (RuntimeException e) {
                    // A failing listener is logged and the rest still get the event.
                    LOG.error(e);
                }
            }
            // Termination is the last event the reader fires; shutting down lets the dispatcher
            // thread end once its queue is empty.
            if (event.isTerminateType()) myDispatcher.shutdown();
        });
    }

    private void finished() {
        synchronized (myStateLock) {
            myFinished = true;
            // Wakes waitForDebuggerProxyReady so it returns false instead of waiting out the
            // timeout.
            myStateLock.notifyAll();
        }
    }

    private static void closeQuietly(final Socket socket) {
        // Null when connect never got this far, e.g. a finish before any connection.
        if (socket == null) return;
        try {
            socket.close();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * An element read by the reader thread: its tag and its parsed value, null for elements
     * without a reader.
     */
    private static final class Answer {
        final String tag;
        final Object value;

        Answer(final String tag, final Object value) {
            this.tag = tag;
            this.value = value;
        }
    }

    /**
     * Frame data read on the reader thread, before readFrames pairs it with its RubyThread.
     */
    private static final class FrameInfo {
        int index;
        String file;
        int line;
        String name;
        RubySuspensionLocation location;
    }
}
