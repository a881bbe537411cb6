/*
 * Shows the languages available to the app variant as a single-choice list and stores the chosen
 * audio track under the key_app_audio_track preference. The list is built once the activity
 * exists. The preselected row comes from that preference. Without a stored track it falls back to
 * the saved app language, or to the current locale's language when the saved value is the system
 * tag. LangsAdapter keeps the selected position and draws a gray ball beside that row only. A tap
 * moves the mark and writes the tapped language's enum name to the preference.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.ELangs
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

/**
 * Compared with the locale manager's saved language; a match makes initViews use the locale's
 * language instead.
 */
private const val SAVED_LANGUAGE_TAG = "system"

abstract class BaseSettingsAudioTrackFragment constructor(iFrame: IFrame) : BaseListFragment<Int>(iFrame) {

    /**
     * Filled in initViews and handed to the adapter; onItemClick indexes it by list position, so
     * both must keep the same order.
     */
    private lateinit var languages: Array<ELangs>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.settings_act_audio_track
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(mResIdLayout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        languages = ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT)

        val localeManager = BaseApp.getInstance().localeManager
        val localeLanguage = localeManager.getLocale(BaseApp.getInstance().resources).language
        val savedLanguage = localeManager.getLanguage()
        // When the app follows the system setting, the locale's language is the default track
        val currentLanguage = savedLanguage
                .let { if (it == SAVED_LANGUAGE_TAG) localeLanguage else it }

        // Example: a saved language of system with locale language ru and no stored track yields
        // ru, which the lookup below matches against the entries ignoring case.
        val currentAudioChannel = PreferenceUtils.getString("key_app_audio_track", currentLanguage)

        listAdapter = LangsAdapter(
                mContext,
                languages,
                IEnumUtils.positionOfIgnoreCase(languages, currentAudioChannel)
        )
    }

    private inner class LangsAdapter(context: Context, languages: Array<ELangs>, private var currentPosition: Int) :
        BaseArrayAdapter<ELangs>(context, R.layout.list_item_lang, languages) {

        /**
         * Only moves the mark; notifyDataSetChanged makes the list rebind its rows so the old and
         * new rows redraw their balls.
         */
        fun setSelected(selectedPos: Int) {
            currentPosition = selectedPos
            notifyDataSetChanged()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val holder: LangHolder
            val rowView: View

            // A new row stores its holder in the view tag, and a recycled row reads it back.
            if (view == null) {
                rowView = mInflater.inflate(R.layout.list_item_audio_track, parent, false)
                holder = LangHolder(rowView)
                rowView.tag = holder
            } else {
                rowView = view
                holder = rowView.tag as LangHolder
            }

            holder.bind(position)

            return rowView
        }

        private inner class LangHolder internal constructor(itemView: View) :
            AdapterView.OnItemClickListener {
            private val tvLangName = itemView.findViewById<View>(R.id.tvLangName) as TextView
            private val ivBall = itemView.findViewById<View>(R.id.ivBall) as ImageView

            init {
                // Each holder registers itself as the item click listener when its row is first
                // inflated.
                setOnItemClickListener(this)
            }

            internal fun bind(position: Int) {
                val item = this@LangsAdapter.getItem(position)

                tvLangName.setText(item!!.strResId)
                tvLangName.contentDescription = item.name

                updateToolBar()

                // Every row other than currentPosition gets the transparent ball, so a recycled
                // row never keeps a stale mark.
                val backgroundRes = if (position == currentPosition) R.drawable.bg_ball_gray else R.drawable.bg_ball_transparent
                ivBall.setImageResource(backgroundRes)
            }

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (listAdapter as LangsAdapter).setSelected(position)

                val item = languages[position]
                val currentAudioChannel = PreferenceUtils.getString("key_app_audio_track", "")
                // Stored value defaults to an empty string; writing only on a difference means
                // tapping the already stored language saves nothing.
                if (item.name != currentAudioChannel) {
                    PreferenceUtils.putString("key_app_audio_track", item.name)
                }
            }
        }
    }
}
