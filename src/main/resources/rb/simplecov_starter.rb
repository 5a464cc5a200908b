# Loaded through RUBYOPT (-rsimplecov_starter) on a run with coverage: SimpleCov measures the run and,
# when it ends, its lines are written as JSON to RUBYMINE_SIMPLECOV_COVERAGE_PATH:
#   { "RSpec": { "coverage": { "/abs/path/file.rb": [1, null, 0, ...] }, "timestamp": 1700000000 } }
# Files matching a RUBYMINE_SIMPLECOV_EXCLUDE_<n> regexp are left out.
require 'simplecov'
require 'json'
require 'fileutils'

module SimpleCovStarter
  DATA_PATH = ENV['RUBYMINE_SIMPLECOV_COVERAGE_PATH']
  EXCLUDES = ENV.keys.grep(/\ARUBYMINE_SIMPLECOV_EXCLUDE_\d+\z/).sort.map { |key| Regexp.new(ENV[key]) }

  # Writes the result's files and their line hits (null for lines that are not code) to the data file.
  class Formatter
    def format(result)
      coverage = {}
      result.files.each { |file| coverage[file.filename] = file.lines.map(&:coverage) }
      FileUtils.mkdir_p(File.dirname(DATA_PATH))
      File.write(DATA_PATH, JSON.generate(result.command_name => { 'coverage' => coverage, 'timestamp' => result.created_at.to_i }))
    end
  end
end

if SimpleCovStarter::DATA_PATH
  SimpleCov.start do
    use_merging false
    coverage_dir File.dirname(SimpleCovStarter::DATA_PATH)
    formatter SimpleCovStarter::Formatter
    SimpleCovStarter::EXCLUDES.each { |regexp| add_filter { |source| source.filename =~ regexp } }
  end
end
