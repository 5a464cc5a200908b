# Runs the Test::Unit or minitest files of a folder: the Test::Unit configuration names the folder, the file mask
# and the working directory in the environment. Each matching file is loaded; its framework runs the tests at exit
# and reports them to the test console.
folder = File.expand_path(ENV['INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH'])
mask = ENV['INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK'].to_s
mask = '**/{*_test,test_*}.rb' if mask.strip.empty?
work_dir = ENV['INTELLIJ_IDEA_RUN_CONF_WORKING_DIR']
Dir.chdir(work_dir) if work_dir && !work_dir.empty?

# as a test task does: the folder's helpers (test_helper.rb) are found by name
$LOAD_PATH.unshift(folder)
files = Dir.glob(mask, base: folder).sort
warn "No test files match '#{mask}' in #{folder}" if files.empty?
files.each { |file| require File.join(folder, file) }
