package unnamed;

import com.telvefen.ddmusic.Login;

/**
 * Login.delayedRunnable: the login that follows a password retrieval (LoginButtonListener), with
 * the name and the new password set on the screen, as Login.run does it.
 */
public class LoginWorker implements Runnable
{
    final Login login;

    public LoginWorker(Login login)
    {
        this.login = login;
    }

    @Override
    public void run()
    {
        login.run();
    }
}
