/*
 * A RecyclerView row with the same fixed-height measuring as RowHorizontalGridView. Its height
 * comes from the template through computeTotalWidth plus the tile inject's info box height. In
 * edit mode, or without a tile inject, it uses the default measure.
 */
package com.torteria.tvbox.core.dranoto;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.models.GroupDataModel;

/**
 * A RecyclerView whose height is measured exactly from its template's tile size.
 */
public class RowRecyclerView extends RecyclerView {
    public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.MEDIUM_16_9;

    public RowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            tileInject = CoreApplication.instance.dranotoTileInject;
    }

    /**
     * Initialized before the constructor body runs, so the constructor's assignment of the
     * application's inject is the value that remains.
     */
    public DranotoTileInject tileInject = null;

    public void setTemplateType(GroupDataModel.TemplateType templateType) {
        this.templateType = templateType;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        if (tileInject == null) {
            Log.w("TVBoxCore", "RowRecyclerView#onMeasure: Expecting tile inject.");
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        // Only the height is fixed, with EXACTLY; widthSpec is passed to RecyclerView unchanged,
        // and the info box height is 0 for templates without one.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(GroupDataModel.TemplateType.computeTotalWidth(templateType, CoreDranotoTileInject.getTemplateWidth(templateType), CoreUtils.isTablet(), CoreUtils.isTvDevice()) + tileInject.getInfoBoxHeight(templateType), View.MeasureSpec.EXACTLY));
    }
}
