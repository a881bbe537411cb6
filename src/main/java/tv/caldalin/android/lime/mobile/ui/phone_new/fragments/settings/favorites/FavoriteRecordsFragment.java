/*
 * Phone favourites page for recorded programs that reuses the base records list, puts its adapter
 * in tablet mode and plays a chosen record in a new page. runRecordInNewFragment takes the EPG
 * entry from the record's NPVR data and opens an EpgPlayFragment for it on top of the current
 * screen.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import android.os.Bundle;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.favorites.BaseFavoriteRecordsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class FavoriteRecordsFragment extends BaseFavoriteRecordsFragment
{

	public FavoriteRecordsFragment()
	{
		super( IFrame.TABLET_CONTENT );
	}

	public static FavoriteRecordsFragment newInstance()
	{
		return new FavoriteRecordsFragment();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		mLayoutId = R.layout.fragment_tablet_content_favorites_records_phone;
	}

	@Override protected void initViews(int resId, List< RecordedProgramDomain > recordedProgramsDomains)
	{
		super.initViews( resId, recordedProgramsDomains );
		// Guarded like the other favourites pages, because the base may leave the adapter null.
		if( mAdapter != null )
		{
			mAdapter.setCurMode( BaseRecyclerArrayAdapter.AdapterMode.TABLET );
		}
	}

	@Override
	public void runRecordInNewFragment(RecordedProgramDomain recordedProgramDomain)
	{
		EPG epg = recordedProgramDomain.getNpvrRecord().getEpg();
		// Channel and program ids come from the EPG entry and the stream from the record's DVR
		// program URL; the last two arguments are passed as zero.
		mContextCaster.castTablet().addFragmentOnTop(
		    EpgPlayFragment.Companion.newInstance( epg.getChannelId().longValue(), epg.getId().longValue(), recordedProgramDomain.getNpvrRecord().getDvrProgramUrl(), 0L, 0 )
		);
	}
}
