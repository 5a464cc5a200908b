# Stand-in for the ruby-debug-ide gem, the Ruby debugger's server that the plug-in starts and talks to: it listens on
# the port that it is given, prints its greeting, takes the plug-in's commands one a line (compound ones joined by
# " ; "), answers them in XML elements, runs the script under the debase stand-in's tracer once told to start, and
# closes the connection when the program ends, after its at-exit code. Only the script's own thread is debugged, as
# thread 1.
require 'socket'
require 'debase'

module Debugger
  VERSION = '0.7.0.beta7'

  # The options of its command line that take a value; the others are switches that it takes and does not need.
  VALUE_OPTIONS = %w[--host --port --dispatcher-port --evaluation-timeout --time-limit --memory-limit].freeze

  # Takes the options up to "--", then the script and its arguments.
  def self.start(argv)
    options = {}
    while (arg = argv.shift) && arg != '--'
      options[arg] = VALUE_OPTIONS.include?(arg) ? argv.shift : true
    end
    host = options.fetch('--host', 'localhost')
    port = Integer(options.fetch('--port'))
    server = TCPServer.new(host, port)
    $stderr.puts "Fast Debugger (ruby-debug-ide #{VERSION}, debase #{Debase::VERSION}) listens on #{host}:#{port}"
    socket = server.accept
    server.close
    Session.new(socket, argv.shift).run(argv)
  end

  # The stopped thread's frames, and the queue that tells it how to go on.
  Suspension = Struct.new(:frames, :resume)

  # One connection of the plug-in, and the script that it debugs.
  class Session
    def initialize(socket, script)
      @socket = socket
      @script = File.expand_path(script)
      @thread = Thread.current
      @writing = Mutex.new
      @started = Queue.new
      @suspension = nil
      # The objects of the variables shown since the last stop, by the id that their children are asked by.
      @objects = {}
      @tracer = Debase::Tracer.new(@thread, [__FILE__]) { |id, frames| stop(id, frames) }
    end

    # Runs the script traced, and its at-exit code after it (where test frameworks run their tests); the connection
    # closes when the program ends: the at-exit block registered here, before the script's, runs after theirs.
    def run(args)
      Thread.new { read }
      return unless @started.pop
      ARGV.replace(args)
      $PROGRAM_NAME = @script
      at_exit do
        @tracer.untrace
        close
      end
      @tracer.trace { load @script }
    end

    private

    def read
      while (line = @socket.gets)
        execute(line.strip)
      end
    rescue IOError
      # closed here, by quit or at the script's end
    ensure
      # The plug-in is gone: the script runs on, or ends if it has not started.
      @started << false
      quit
    end

    def execute(line)
      thread = frame = nil
      line.split(' ; ').each do |command|
        case command
        when /\Ath (\d+)\z/ then thread = Integer(Regexp.last_match(1))
        when /\Aframe (\d+)\z/ then frame = Integer(Regexp.last_match(1))
        when 'start' then @started << true
        when /\Abreak (.+):(\d+)\z/
          id = @tracer.add_breakpoint(Regexp.last_match(1), Integer(Regexp.last_match(2)))
          write %(<breakpointAdded no="#{id}" location=#{attr(command.delete_prefix('break '))}/>)
        when /\Adelete (\d+)\z/
          id = Integer(Regexp.last_match(1))
          next error("No breakpoint number #{id}") unless @tracer.remove_breakpoint(id)
          write %(<breakpointDeleted no="#{id}"/>)
        when 'thread list'
          write %(<threads><thread id="1" status="#{@thread.status}" pid="#{Process.pid}" current="yes"/></threads>)
        when 'var global'
          write variables(global_variables.map { |name| [name, TOPLEVEL_BINDING.eval(name.to_s)] }, 'global')
        when 'kill' then exit!
        when 'quit' then quit
        else
          suspended(command, thread, frame)
        end
      end
    rescue StandardError => e
      error(e.message)
    end

    # The commands on the stopped thread.
    def suspended(command, thread, frame)
      suspension = @suspension
      return error("Unknown command: #{command}") unless command =~ /\A(where|var local|var inspect .+|var instance \S+( \d+ \d+)?|cont|next\+?|step\+?|finish)\z/
      return error("Thread #{thread || 1} is not stopped") unless suspension && [nil, 1].include?(thread)
      case command
      when 'where'
        write "<frames>#{suspension.frames.each_with_index.map { |f, i| %(<frame no="#{i + 1}" file=#{attr(File.expand_path(f.file))} line="#{f.line}"/>) }.join}</frames>"
      when 'var local'
        binding = suspension.frames.fetch((frame || 1) - 1).binding
        write variables(binding.local_variables.map { |name| [name, binding.local_variable_get(name)] }, 'local')
      when /\Avar inspect (.+)\z/
        # The expression's value in the frame, as a variable named by the expression; its line breaks come as the two
        # characters \n.
        expression = Regexp.last_match(1).gsub('\\n', "\n")
        value = begin
          suspension.frames.fetch((frame || 1) - 1).binding.eval(expression)
        rescue ScriptError, StandardError => e
          return error(e.message)
        end
        write variables([[expression, value]], 'watch')
      when /\Avar instance (\S+)(?: (\d+) (\d+))?\z/
        id, from, count = Regexp.last_match.captures
        object = @objects.fetch(id) { return error("No object #{id}") }
        children = children(object)
        children = children.drop(Integer(from)).first(Integer(count)) if from
        write variables(children, 'instance')
      else
        @suspension = nil
        @objects.clear
        suspension.resume << command.delete_suffix('+').to_sym
      end
    end

    # Called by the tracer in the script's thread where it stops: tells the plug-in, and waits for how it goes on.
    def stop(breakpoint, frames)
      @suspension = Suspension.new(frames, Queue.new)
      where = %(file=#{attr(File.expand_path(frames.first.file))} line="#{frames.first.line}" threadId="1")
      write(breakpoint ? "<breakpoint #{where}/>" : %(<suspended #{where} frames="#{frames.size}"/>))
      @suspension.resume.pop
    end

    def children(object)
      case object
      when Array then object.each_with_index.map { |value, i| ["[#{i}]", value] }
      when Hash then object.map { |key, value| [key.inspect, value] }
      else object.instance_variables.map { |name| [name, object.instance_variable_get(name)] }
      end
    end

    def variables(pairs, kind)
      "<variables>#{pairs.map { |name, value| variable(name, value, kind) }.join}</variables>"
    end

    def variable(name, value, kind)
      id = format('%#x', value.object_id)
      @objects[id] = value
      collection = value.is_a?(Array) || value.is_a?(Hash)
      %(<variable name=#{attr(name)} kind="#{kind}" value=#{attr(value.is_a?(String) ? value : value.inspect)} ) +
        %(type=#{attr(value.class.name)} hasChildren="#{!children(value).empty?}" objectId="#{id}") +
        (collection ? %( size="#{value.size}"/>) : '/>')
    end

    def error(message)
      write "<error>#{message.encode(xml: :text)}</error>"
    end

    # An attribute's value, quoted; its line breaks are kept as character references.
    def attr(text)
      text.to_s.encode(xml: :attr).gsub("\n", '&#10;')
    end

    def write(xml)
      @writing.synchronize { @socket.puts(xml) }
    end

    # The debugger lets go: no breakpoints, the stopped thread goes on, the connection closes.
    def quit
      @tracer.clear_breakpoints
      suspension = @suspension
      @suspension = nil
      suspension&.resume&.push(:cont)
      close
    end

    def close
      @writing.synchronize { @socket.close unless @socket.closed? }
    end
  end
end
