# Accessors and a private method, for the core call types.
class Account
  attr_accessor :owner

  def initialize(owner)
    @owner = owner
  end

  def balance
    secret
  end

  private def secret
    42
  end
end

account = Account.new("Ann")
account.owner = "Bob"
puts account.balance
