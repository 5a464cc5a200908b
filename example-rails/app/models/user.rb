class User < ActiveRecord::Base
  has_many :orders

  def greeting
    "Hello, #{name}"
  end
end
