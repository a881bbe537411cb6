/*
 * Asynchronous loader that prepares a movie for playback. It loads the movie's details and marks
 * the movie purchased when a purchase exists or its purchase offer is active. It then takes the
 * asset of the first provider and, for DRM assets, gathers what playback needs. Depending on the
 * DRM resource, the result carries either DRM tokens from DRMManager or a license server URL with
 * name:value config entries, whose placeholders drmVariableToValue fills from fields stored on the
 * loader. A failure in the asset and DRM steps is printed, and the movie is returned with whatever
 * tokens were gathered.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.model.MetaContentState;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;
import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

public class MovieByIdWithDrmLoader extends BaseAsyncTaskLoader<MetaContentState> {
    private long mIdMovie;
    /**
     * These asset and DRM fields are assigned during loadInBackgroundCustom before
     * drmVariableToValue reads them for placeholder substitution.
     */
    private Long mDrmId;
    private Long mDrmAssetId;
    private String mDrmType;
    private Long mAssetId;
    private Context mContext;

    public MovieByIdWithDrmLoader(Context context, long id) {
        super(context);
        mIdMovie = id;
        mContext = context;
    }

    @Override
    public MetaContentState loadInBackgroundCustom() throws Exception {
        MetaContentDomain metaContentDomain = ContentWorker.loadDetailsFromUC(mIdMovie, getContext());
        List<DRMToken> tokens = new ArrayList<>();
        if (metaContentDomain != null) {
            PurchaseOffer purchase = ContentWorker.loadPurchaseOfferFromUC(mIdMovie);
            boolean isPurchaseOffer = purchase != null && purchase.isActive();
            // The movie counts as purchased if loadPurchasedAvailable says so or an offer exists
            // and is active; a missing offer counts as inactive.
            metaContentDomain.setPurchased(ContentWorker.loadPurchasedAvailable(mIdMovie) || isPurchaseOffer);
            try {
                MetaAsset providerAsset = MetaContentDomain.getAssetForProvider(metaContentDomain.metaContent,
                        metaContentDomain.metaContent.getProviders().get(0).getProviderId());
                mDrmType = providerAsset.getDrmType();
                mAssetId = providerAsset.getId();
                // A null, empty or "0" DRM type all mean no DRM, so such a movie returns with an
                // empty token list.
                boolean isDrm = mDrmType != null && !mDrmType.equals("") && !mDrmType.equals("0");
                if (isDrm) {
                    long contentId = metaContentDomain.metaContent.getId();
                    mDrmId = providerAsset.getDrmId();
                    mDrmAssetId = providerAsset.getDrmAssetId();
                    Dictionary drmResource = ContentWorker.getDrmResourceById(mDrmId);
                    if (drmResource != null) {
                        // A resource that needs tokens uses the DRMManager overload taking the DRM
                        // id, while the branch with no resource at all uses the overload without
                        // it.
                        if (drmResource.getDrmTokenNeeded()) {
                            tokens.addAll(new DRMManager().loadDrmTokens(getContext(), mAssetId, contentId, mDrmId, mDrmType, "meta"));
                        } else {
                            List<String> drmLicenseServer = drmResource.getDrmLicenseServers();
                            String licenserUrl = null;
                            // Only the first license server is used; with none listed, the code
                            // falls through to the token-based result with an empty list.
                            if (drmLicenseServer != null && drmLicenseServer.size() > 0) {
                                licenserUrl = drmLicenseServer.get(0);
                                List<String> config = new ArrayList<>();
                                for (DrmAdditionalParam addParam : drmResource.getDrmAdditionalParams()) {
                                    // For example, a parameter named P with value {!drmType!}
                                    // becomes "P:" followed by the asset's DRM type.
                                    String drm = addParam.paramName + ":" + drmVariableToValue(addParam.paramValue);
                                    config.add(drm);
                                }
                                return new MetaContentState(metaContentDomain, licenserUrl, config);
                            }
                        }
                    } else {
                        List<DRMToken> tokensNew = new DRMManager().loadDrmTokens(getContext(), mAssetId, contentId, mDrmType, "meta");
                        tokens.addAll(tokensNew);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // mAssetId is null when the details were not found or the step failed before the asset was
        // read, and 0 is passed then.
        return new MetaContentState(metaContentDomain, tokens, mAssetId != null ? mAssetId.intValue() : 0);
    }

    /**
     * Returns the first asset whose DRM type is widevine across all providers, otherwise the first
     * provider's first asset.
     */
    private MetaAsset getProviderAsset(List<MetaProvider> providers) {
        MetaAsset providerAsset = providers.get(0).getAssets().get(0);
        for (MetaProvider mProvider : providers) {
            for (MetaAsset asset : mProvider.getAssets()) {
                if (asset.getDrmType().equals("widevine")) {
                    return asset;
                }
            }
        }
        return providerAsset;
    }

    // Substitutes the DRM placeholders of an additional parameter with their actual values
    private String drmVariableToValue(String value) {
        if (value.equals("{!drmAssetId!}")) {
            return Long.toString(mDrmAssetId);
        }
        if (value.equals("{!drmType!}")) {
            return mDrmType;
        }
        if (value.equals("{!drmId!}")) {
            return Long.toString(mDrmId);
        }
        if (value.equals("{!assetId!}")) {
            return Long.toString(mAssetId);
        }
        if (value.equals("{!DEVICEID!}")) {
            return MetaDataManager.Companion.getDeviceId(mContext);
        }
        if (value.equals("{!SAN!}")) {
            // {!SAN!} reads the service account number through the authorization DAO on every
            // call.
            AuthorizationDAO auth = MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
            return auth.getServiceAccount().getServiceAccountNumber();
        }
        // A value that matches no placeholder is returned unchanged.
        return value;
    }
}
