/*
 * Click handler that clears the app-wide muted state; tile holders attach it to their unmute icon.
 */
package com.torteria.tvbox.core.dranoto;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;

class UnmuteClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        CoreApplication.instance.setMuted(false);
    }
}
