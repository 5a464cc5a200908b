# Loaded with -r before a program that the profiler attaches to by its process id: writes the process id to the file
# that RM_PROFILER_PID_FILE names, for the plug-in to start rbspy on it, and waits until rbspy has begun its raw data
# file (RM_PROFILER_RAW_DATA_FILE), so that the program is sampled from its first line.
pid_file = ENV['RM_PROFILER_PID_FILE']
raw_data_file = ENV['RM_PROFILER_RAW_DATA_FILE']
if pid_file
  File.write(pid_file, Process.pid.to_s)
  sleep 0.01 until raw_data_file.nil? || File.exist?(raw_data_file)
end
