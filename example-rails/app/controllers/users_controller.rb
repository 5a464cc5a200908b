class UsersController < ActionController::Base
  def show
    @user = User.new
    @user.name
    @user.age
    render :show
  end

  def index
    redirect_to action: :about
  end
end
