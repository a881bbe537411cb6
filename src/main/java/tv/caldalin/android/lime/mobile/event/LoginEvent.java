package tv.caldalin.android.lime.mobile.event;

/**
 * Login and password entered on a login form.
 */
public class LoginEvent {

    public final String login;
    public final String password;

    public LoginEvent(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
