package tv.caldalin.android.sdk.sdp.objects;

import java.util.Map;

/**
 * A push notification of the SDP: a command (commandType Control, Message, EmergencyMessage or
 * ChannelViewBan, and commandName) with its parameters, among them the message text or id of a
 * message and the new account state of updateStatus.
 */
public class SdpNotification {
    private final Map<String, String> params;

    public SdpNotification(Map<String, String> params) {
        this.params = params;
    }

    public String getCommandType() {
        return params.get("commandType");
    }

    public String getCommandName() {
        return params.get("commandName");
    }

    public String getMessage() {
        return params.get("message");
    }

    /** Id of the message to show, -1 when there is none. */
    public long getId() {
        try {
            return Long.parseLong(params.get("id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public ServiceAccountState getState() {
        String state = params.get("state");
        return state == null ? null : ServiceAccountState.valueOf(state.toUpperCase());
    }

    /** A parameter of the command, null when it is absent. */
    public String getParam(String name) {
        return params.get(name);
    }

    /** A numeric parameter, null when it is absent or not a number. */
    public Integer getIntegerParam(String name) {
        try {
            return Integer.valueOf(params.get(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SdpNotification" + params;
    }
}
