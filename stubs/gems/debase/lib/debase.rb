# Stand-in for the debase gem, the base of the Ruby debugger that the plug-in starts: it traces one thread's Ruby
# code with TracePoint, keeps its frames and stops it at line breakpoints and after steps.
module Debase
  VERSION = '0.2.0'

  # A frame of the traced thread: its binding, and the file and line where it is.
  Frame = Struct.new(:binding, :file, :line)

  # Traces one thread. Where it is to stop, the block is called in that thread with the id of the breakpoint there
  # (nil after a step) and the frames, innermost first; it returns when the thread goes on, with how: :cont,
  # :step (to the next line), :next (to the next line of this frame or an outer one) or :finish (of an outer one).
  # Code of the files given as the debugger's own, of this one, and Ruby's internal code is not traced.
  class Tracer
    def initialize(thread, own_files, &on_stop)
      @thread = thread
      @own_files = own_files + [__FILE__]
      @on_stop = on_stop
      @frames = []
      @breakpoints = {}
      @last_id = 0
      @mode = :cont
      @depth = 0
      @trace = TracePoint.new(:line, :call, :b_call, :class, :return, :b_return, :end) { |tp| event(tp) }
    end

    # Adds a breakpoint at a line of a file; gives its id.
    def add_breakpoint(file, line)
      @breakpoints[@last_id += 1] = [File.expand_path(file), line]
      @last_id
    end

    # Removes a breakpoint; false when there is none of that id.
    def remove_breakpoint(id)
      !@breakpoints.delete(id).nil?
    end

    def clear_breakpoints
      @breakpoints.clear
    end

    # Traces the thread from now on, to the program's end (its at-exit code too) or until untrace; the block runs
    # traced, and the frames that it opens end with it.
    def trace
      @trace.enable
      yield
    ensure
      @frames.clear
    end

    def untrace
      @trace.disable
    end

    private

    def event(tp)
      return if Thread.current != @thread || tp.path.start_with?('<') || @own_files.include?(tp.path)
      case tp.event
      when :call, :b_call, :class
        @frames.push(Frame.new(tp.binding, tp.path, tp.lineno))
      when :return, :b_return, :end
        @frames.pop
      when :line
        # The code of a script's top level is in no call: its first line opens the outermost frame.
        @frames.push(Frame.new) if @frames.empty?
        @frames.last.binding = tp.binding
        @frames.last.file = tp.path
        @frames.last.line = tp.lineno
        line(File.expand_path(tp.path), tp.lineno)
      end
    end

    def line(file, line)
      id, = @breakpoints.find { |_, location| location == [file, line] }
      stepped = case @mode
                when :step then true
                when :next then @frames.size <= @depth
                when :finish then @frames.size < @depth
                end
      return unless id || stepped
      @mode = @on_stop.call(id, @frames.reverse)
      @depth = @frames.size
    end
  end
end
