/*
 * Asynchronous loader that lists the ways a movie can be bought, but only when the catalog check
 * reports the UC catalog; otherwise it returns an empty list. It loads the user's available
 * purchases into a field, then the movie's description and details, the purchase already available
 * for this id and the movie's purchase offers. Each offer whose service is among the loaded
 * services becomes a CostAndDescription. With no offers, it returns a single entry describing the
 * existing purchase, if there is one.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.Service;

public class MovieDataLoaderWithPurchaseVariants extends BaseAsyncTaskLoader<List<CostAndDescription>> {
    private final long id;
    /**
     * Filled at the start of each load and searched by getContentPurchase, which must therefore
     * run after it.
     */
    List<PurchaseAvailable> contentPurchases;

    public MovieDataLoaderWithPurchaseVariants(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public List<CostAndDescription> loadInBackgroundCustom() {
        List<CostAndDescription> purchaseVariants = new ArrayList<>();
        if (CheckCatalogUtil.isUCCatalog()) {
            contentPurchases = ContentWorker.loadPurchasedAvailable();
                String desc = ContentWorker.loadDescriptionFromUC(id);
                MetaContentDomain mt = ContentWorker.loadDetailsFromUC(id, getContext());
                PurchaseAvailable cpp = getContentPurchase(id);
                List<PurchaseOffer> offers = ContentWorker.loadPurchaseOffersFromUC(id);
                if (offers != null && offers.size() > 0) {
                    Map<Long, Service> services = ContentWorker.loadServices(getContext());
                    for (PurchaseOffer offer : offers) {
                        // Offers whose service is missing from the loaded map are skipped.
                        if (services.containsKey(offer.getServiceId())) {
                            CostAndDescription cost = new CostAndDescription();
                            // Null offer fields become an empty type or 0, so these setters never
                            // receive null.
                            cost.setType(offer.getType() != null ? offer.getType() : "");
                            cost.setCost(offer.getPrice() != null ? offer.getPrice() : 0);
                            cost.setPurchaseOfferId(offer.getId() != null ? offer.getId() : 0);
                            cost.setServiceId(offer.getServiceId() != null ? offer.getServiceId() : 0);
                            cost.setSubscribeOptionsId(offer.getSubscribeOptionsId() != null ? offer.getSubscribeOptionsId() : 0);
                            cost.setActive(offer.isActive());
                            cost.setDescription(desc);
                            cost.setPurchaseAvailable(cpp);
                            cost.setMetaContentDomain(mt);
                            purchaseVariants.add(cost);
                        }
                    }
                } else if (cpp != null) {
                    CostAndDescription cost = new CostAndDescription();
                    cost.setDescription(desc);
                    cost.setPurchaseAvailable(cpp);
                    cost.setMetaContentDomain(mt);
                    purchaseVariants.add(cost);
                }
            }

        return purchaseVariants;
    }


    private PurchaseAvailable getContentPurchase(long id) {
        // Linear scan by id that returns the first match, or null when nothing matches.
        for (PurchaseAvailable cp : contentPurchases) {
            if (cp.getId() == id) {
                return cp;
            }
        }
        return null;
    }
}
