require_relative "boot"

require "rails/all"

module Shop
  class Application < Rails::Application
    config.load_defaults 6.1
    # an example app: its secret and its log stay out of the folder (no tmp/development_secret.txt, no log/)
    config.secret_key_base = "example-rails"
    config.logger = ActiveSupport::Logger.new($stdout)
  end
end
