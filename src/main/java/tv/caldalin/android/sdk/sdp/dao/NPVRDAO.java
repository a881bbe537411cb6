/*
 * Reads the account's recording quota and recordings, creates a recording of one programme or of
 * its whole series, and removes recordings or cancels series. Each method builds one npvr query
 * with URIBuilder and reads the answer through BasicDAO's loadList, loadSingle or loadResponse.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;

/**
 * Network recordings of the account.
 */
public class NPVRDAO extends BasicDAO {
    public NPVRDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Returns a list, not a single status, and sends no language parameter.
     */
    public List<QuotaStatus> quotaStatus() throws SdpException {
        return loadList(new URIBuilder("npvr/quota"), QuotaStatus.class);
    }

    public List<NPVRRecord> getRecords() throws SdpException {
        // Unlike the quota call, this one adds the language from getLanguage as lang.
        return loadList(new URIBuilder("npvr/list").addParameter("lang", getLanguage()), NPVRRecord.class);
    }

    /** Records the programme; the SDP refuses a programme that cannot be recorded. */
    public NPVRRecord createRecord(Long epgId) throws SdpException {
        return loadSingle(new URIBuilder("npvr/create").addParameter("epgId", epgId), NPVRRecord.class);
    }

    /**
     * Takes the recording id from NPVRRecord, sent as id, not the programme's epgId used to create
     * it.
     */
    public BasicResponse removeRecord(Long recordId) throws SdpException {
        return loadResponse(new URIBuilder("npvr/delete").addParameter("id", recordId));
    }

    /** Records every programme of the series the programme belongs to. */
    public List<NPVRRecord> createRecordSeries(Long epgId) throws SdpException {
        // Keyed by a programme's epgId like createRecord, but answers with a list of records
        // rather than one.
        return loadList(new URIBuilder("npvr/create_series").addParameter("epgId", epgId), NPVRRecord.class);
    }

    /**
     * A series is cancelled by its series number string, not by the epgId that created it, so
     * callers need that number from a record.
     */
    public BasicResponse cancelRecordSeries(String seriesNumber) throws SdpException {
        return loadResponse(new URIBuilder("npvr/cancel_series").addParameter("seriesNumber", seriesNumber));
    }
}
