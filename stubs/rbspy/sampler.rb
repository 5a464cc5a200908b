# Stand-in for rbspy's sampling of a Ruby program: stubs/rbspy/rbspy loads this file into the program that it records.
# At each SIGURG it appends the main thread's stack, innermost frame first, as one line of JSON to the samples file:
#   {"trace":[{"name":..,"relative_path":..,"absolute_path":..,"lineno":..},..],"pid":..,"thread_id":..}
# Without --subprocesses only the first Ruby program samples; the programs it starts ignore SIGURG.
if (samples_path = ENV['RBSPY_STANDIN_SAMPLES'])
  ENV.delete('RBSPY_STANDIN_SAMPLES') unless ENV['RBSPY_STANDIN_SUBPROCESSES']
  samples = File.open(samples_path, 'a')
  folder = "#{Dir.pwd}/"
  json = lambda do |value|
    case value
    when nil then 'null'
    when Integer then value.to_s
    else "\"#{value.to_s.gsub(/["\\\u0000-\u001f]/) { |c| format('\u%04x', c.ord) }}\""
    end
  end
  Signal.trap('URG') do
    frames = caller_locations(1).map do |frame|
      path = frame.absolute_path || frame.path
      { 'name' => frame.label, 'relative_path' => path.delete_prefix(folder), 'absolute_path' => frame.absolute_path,
        'lineno' => frame.lineno }
    end
    trace = frames.map { |frame| "{#{frame.map { |key, value| "#{json.call(key)}:#{json.call(value)}" }.join(',')}}" }
    samples.syswrite("{\"trace\":[#{trace.join(',')}],\"pid\":#{Process.pid},\"thread_id\":#{Thread.main.native_thread_id}}\n")
  end
end
