class UsersController < ActionController::Base
  def show
    @user = User.new
    @user.name
    render :show
  end
end
