/*
 * Click handler that sets the app-wide muted state; tile holders attach it to their mute icon.
 */
package com.torteria.tvbox.core.dranoto;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;

class MuteClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        CoreApplication.instance.setMuted(true);
    }
}
