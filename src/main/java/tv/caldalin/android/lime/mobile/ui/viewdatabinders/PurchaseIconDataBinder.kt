/*
 * Shows or hides a purchase badge on an ImageView for a piece of content. Both public bind
 * overloads split the domain object into a provider id and a MetaContent. The private bind then
 * builds a drawable name from the first known service's delivery rule, the app language and, for
 * svod content, the provider's external id. setIcon turns that name into a drawable resource, and
 * hides the view when no drawable matches. The service list and the provider dictionary are cached
 * in the companion and shared by all instances.
 */
package tv.caldalin.android.lime.mobile.ui.viewdatabinders

import android.content.Context
import android.view.View
import android.widget.ImageView

import java.util.Locale

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.managers.LocaleManager
import tv.caldalin.android.sdk.sdp.objects.Dictionary
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.Service

class PurchaseIconDataBinder(private val context: Context) {
    private val localeManager: LocaleManager

    /**
     * Each cache is loaded only while it is null. A null result is retried on the next
     * construction, and a list that has loaded is never refreshed.
     */
    init {
        localeManager = BaseApp.getInstance().localeManager
        if (sAllServices == null) sAllServices = ContentWorker.getUserServices()
        if (sProvidersDictionary == null) sProvidersDictionary =
            ContentWorker.getContentProviderList()
    }


    fun bind(imageView: ImageView, metaContent: MetaSerialContentDomain) {
        bind(imageView, metaContent.providerId, metaContent.metaContent)
    }

    fun bind(imageView: ImageView, metaContentD: MetaContentDomain) {
        bind(imageView, metaContentD.providerId, metaContentD.metaContent)
    }

    private fun bind(imageView: ImageView, providerId: Long, content: MetaContent) {
        // Hides the view first, so a recycled ImageView never keeps the previous item's badge.
        setIcon(imageView, null)
        var imageName = ""
        val providerExternalId =
            if (sProvidersDictionary != null) sProvidersDictionary?.firstOrNull { it.id == providerId }?.externalId?.lowercase(Locale.getDefault()) ?: "" else ""
        // Only the first service id found in sAllServices names the badge; the check at the top of
        // the loop skips the rest. For example, rule SVOD, language en and provider Foo give
        // badge_svod_en_foo. A null rule or language is formatted as the text null.
        for (serviceId in content.services ?: arrayListOf()) {
            if (imageName.isNotEmpty()) break
            val service: Service? = sAllServices?.firstOrNull { it.id == serviceId }
            service?.let {
                val contentRule: String? = service.contentDeliveryRule?.lowercase(Locale.getDefault())
                val lang: String? = localeManager.getLanguage()?.lowercase(Locale.getDefault())
                imageName = String.format("badge_%s_%s", contentRule, lang)
                if (providerExternalId.isNotEmpty() && providerExternalId != "internal" && contentRule == "svod") {
                    imageName = String.format(
                        "badge_%s_%s_%s",
                        contentRule,
                        lang,
                        providerExternalId
                    )
                }
            }
        }
        setIcon(imageView, imageName)
    }

    private fun setIcon(imageView: ImageView, imageName: String?) {
        if (imageName != null && imageName.isNotEmpty()) {
            val imgResId =
                context.resources.getIdentifier("@drawable/$imageName", null, context.packageName)
            if (imgResId != 0) {
                val icon = context.resources.getDrawable(imgResId, null)
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(icon)
            } else {
                imageView.visibility = View.GONE
            }
        } else {
            imageView.visibility = View.GONE
        }
    }

    companion object {
        val TAG: String = PurchaseIconDataBinder::class.java.simpleName
        private var sAllServices: List<Service>? = null
        private var sProvidersDictionary: List<Dictionary>? = null
    }


}
