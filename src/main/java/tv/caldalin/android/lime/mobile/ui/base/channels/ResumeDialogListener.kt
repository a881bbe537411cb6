package tv.caldalin.android.lime.mobile.ui.base.channels

import kotlin.jvm.internal.Ref

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

/**
 * Values arrive in Ref holders and are read when a button is clicked, not at construction. Only OK
 * resumes from the saved position.
 */
class ResumeDialogListener(private val callback: InitFirstEpgCallback, private val progressRelative: Ref.IntRef, private val progress: Ref.LongRef) : ADialog.ABtnListener() {
    override fun doOkClick() {
        callback.fragment.mEpgProgressRelative = progressRelative.element
        callback.fragment.initFirstEpg(callback.selectedEpgDomain, progress.element, callback.isResumePlay)
    }

    override fun doCancelClick() {
        callback.fragment.mEpgProgressRelative = 0
        callback.fragment.initFirstEpg(callback.selectedEpgDomain, 0L, callback.isResumePlay)
    }

    override fun doCloseClick() {
        callback.fragment.mEpgProgressRelative = 0
        callback.fragment.initFirstEpg(callback.selectedEpgDomain, 0L, callback.isResumePlay)
    }
}
