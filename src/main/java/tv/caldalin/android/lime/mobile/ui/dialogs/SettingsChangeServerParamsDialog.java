/*
 * Shows a form prefilled with the current server URL, device UID, device type and protocol. OK
 * trims the fields, strips trailing slashes from the URL, writes four preferences, resets
 * MetaDataManager, closes the dialog and tells the listener. Cancel only closes the dialog and
 * tells the listener. The listener is optional; both buttons check it for null.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Points the program at a server: address, device UID, device type and protocol, stored where
 * MetaDataManager reads them. OK stores them and rebuilds the data manager; they take effect for
 * the requests that follow, fully after a restart.
 */
public class SettingsChangeServerParamsDialog extends BaseDialogFragment {

    /**
     * Set only through newInstance and kept in a field.
     */
    private IBtnOkListener mListener;

    public interface IBtnOkListener {
        void onClickBtnOk();

        void onClickBtnCancel();
    }

    public static SettingsChangeServerParamsDialog newInstance(IBtnOkListener listener) {
        SettingsChangeServerParamsDialog dialog = new SettingsChangeServerParamsDialog();
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_settings_change_server_params, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void initViews(View v) {
        // URL, UID and format come from the manager. The device type is read straight from
        // preferences and defaults to "ANDROID" when none is stored.
        MetaDataManager metaDataManager = MetaDataManager.Companion.getInst();
        ((TextView) v.findViewById(R.id.tvDialogTitle)).setText(R.string.settings_change_server_dialog_title);
        final EditText etServerUrl = v.findViewById(R.id.etServerUrl);
        final EditText etDeviceUid = v.findViewById(R.id.etDeviceUid);
        final EditText etDeviceType = v.findViewById(R.id.etDeviceType);
        final CheckBox cbProtocolJson = v.findViewById(R.id.cbProtocolJson);
        etServerUrl.setText(metaDataManager.getServerUrl());
        etDeviceUid.setText(metaDataManager.getUID());
        etDeviceType.setText(PreferenceUtils.getString("key_server_device_type", "ANDROID"));
        // Checked only when the format is exactly "json". Any other format unchecks the box, and
        // saving then stores "ncdxml".
        cbProtocolJson.setChecked("json".equals(metaDataManager.getFormat()));

        v.findViewById(R.id.btnDialogOk).setOnClickListener(view -> {
            String url = etServerUrl.getText().toString().trim();
            // Removes every trailing slash, e.g. "x//" becomes "x". A URL made only of slashes
            // becomes empty.
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            // Values are stored even when empty; only surrounding whitespace is removed.
            PreferenceUtils.putString("key_server_url", url);
            PreferenceUtils.putString("key_server_device_uid", etDeviceUid.getText().toString().trim());
            PreferenceUtils.putString("key_server_device_type", etDeviceType.getText().toString().trim());
            PreferenceUtils.putString("key_server_protocol_json_xml", cbProtocolJson.isChecked() ? "json" : "ncdxml");
            // Runs after all four writes, so the new values are already stored when the manager is
            // reset.
            MetaDataManager.Companion.resetDataManager();
            dismiss();
            if (mListener != null) {
                mListener.onClickBtnOk();
            }
        });
        v.findViewById(R.id.btnDialogCancel).setOnClickListener(view -> {
            dismiss();
            if (mListener != null) {
                mListener.onClickBtnCancel();
            }
        });
    }
}
