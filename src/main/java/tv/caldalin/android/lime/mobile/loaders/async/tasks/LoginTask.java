/*
 * Links the device to a group by email and password on a background thread and turns the outcome
 * into an EResp code. onPostExecute then acts on that code on the main thread. doInBackground
 * treats a link call that returns normally as success, except in MD5 mode, where the server's
 * basic response decides. Exceptions are mapped to the same codes by their type and SDP code.
 * onPostExecute sends codes 4, 3 and -1 to the listener and shows codes 12 and 13 as messages on
 * the activity, then drops both references.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class LoginTask extends WeakAsyncTask<String, Void, EResp, Context> {

    private IResponseListener mRespListener;
    private Context mContext;

    /**
     * In MD5 mode this is compared with BasicResponse.getCode(), and any other code counts as a
     * rejected login.
     */
    private int LOGIN_CORRECT = 1; // login is correct when response code = 1

    public interface IResponseListener {
        void onLoginCorrect();
        void onLoginIncorrect(String text);
        void onError(String text);
    }

    public LoginTask(Context context, IResponseListener listener) {
        super(context);

        mContext = context;
        mRespListener = listener;
    }

    @Override
    protected EResp doInBackground(Context context, String... params) {
        // params[0] must be the email and params[1] the password; with fewer than two params this
        // throws before any network call.
        String str_email = params[0];
        String str_pass = params[1];

        try {
            MetaDataManager.Companion.linkToGroupByEmail(MetaDataManager.Companion.getDeviceId(mContext), str_email, str_pass);

            EResp resp = new EResp(4);

            if (MetaDataManager.Companion.isMD5()) {
                BasicResponse response = MetaDataManager.Companion.getBasicResponse();
                String errorMsg;
                // A response without a code or message gives 3 with no text. A code other than 1
                // carries the server message, e.g. code 2 becomes EResp(3, message).
                if(response != null && response.getCode() != null && response.getMessage() != null) {
                    int code = response.getCode();
                    if(code == LOGIN_CORRECT) {
                        resp = new EResp(4);
                    } else {
                        errorMsg = response.getMessage();
                        resp = new EResp(3, errorMsg);
                    }
                } else {
                    resp = new EResp(3);
                }
            }

            return resp;

        } catch (TransportException e) {
            // A transport message containing the localized timeout text maps to 12 (link timeout);
            // any other transport failure is reported as an incorrect login.
            if (e.getMessage().contains(mContext.getString(R.string.error_server_timeout))) {
                return new EResp(12);
            } else {
                return new EResp(3);
            }
        } catch (SdkException e) {
            e.printStackTrace();

            EResp resp = new EResp(-1);

            if (e instanceof SdpException) {
                SdpException exc = (SdpException)e;

                if (exc.getCode() == 1006) { // bad login/password
                    resp = new EResp(3);
                } else if (exc.getCode() == 204) { // correct login/password
                    resp = new EResp(4);
                } else if(exc.getCode() == 1) {
                    resp = new EResp(13);
                } else { // some unknown error
                    resp = new EResp(3, exc.getMessage());
                }
            } else {
                resp = new EResp(3);
            }

            return resp;
        }
    }

    @Override
    protected void onPostExecute(Context context, EResp resp) {
        super.onPostExecute(context, resp);

        // Cases 12 and 13 cast the context to ABaseActivity, so those outcomes need the task to be
        // started from such an activity; unlisted codes are ignored.
        switch (resp.getResp()) {
            case 4:
                mRespListener.onLoginCorrect();
                break;

            case 3:
                mRespListener.onLoginIncorrect(resp.getMes());
                break;

            case 12:
                ((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_TIMEOUT);
                break;
            case 13:
                ((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_CALL_FAILED);
                break;

            case -1:
                mRespListener.onError(resp.getMes());
                break;

            default:
                break;
        }


        // Released after dispatch so the finished task holds neither the activity nor the
        // listener; onPostExecute must therefore run only once.
        mContext = null;
        mRespListener = null;

    }

}
