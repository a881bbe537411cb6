/*
 * Shows the user's network recordings as a list, with a storage quota summary above it, and lets
 * the user play, cancel or re-create recordings from each row. On each resume, two independent
 * NpvrManager requests run: the records request feeds initViews, which builds a fresh
 * RecordsAdapter, and the quota request fills the summary text. The two error flags are shared
 * between those callbacks, so the message block appears only after both the quota request has
 * failed and the record list came back empty or failed, whichever finishes second. RecordsAdapter
 * binds each RecordedProgramDomain to a RecordViewHolder, whose click handlers route through EPG
 * lookups and NpvrManager calls and then update the bound item in place. Subclasses supply
 * mLayoutId and the playback screen through runRecordInNewFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ThreeButtonsDialogFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes;

/**
 * Base list fragment whose list data arrives through NpvrManager callbacks rather than through the
 * loader it declares.
 */
public abstract class BaseFavoriteRecordsFragment extends BaseListLoaderFragment<List<RecordedProgramDomain>> {
    /**
     * Replaced by a new adapter on every successful records load; holder actions refresh the list
     * through this field.
     */
    protected RecordsAdapter mAdapter;
    /**
     * Inflated in onCreateView but never assigned in this class, so a subclass must set it before
     * the view is created.
     */
    protected int mLayoutId;
    private Unbinder unbinder;
    /**
     * Built in initScreenParams during onActivityCreated and used by every row bind to build the
     * channel logo URL.
     */
    private IconFetcher mChannelIconFetcher;
    private IconFetcher programIconFetcher;
    /**
     * Shared by the row actions for create, remove and series requests; onResume uses its own
     * local instance instead.
     */
    private NpvrManager npvrManager = new NpvrManager();
    /**
     * Set when the quota request fails; read by initViews to decide whether to show the message
     * block.
     */
    private boolean loadStatusError = false;
    /**
     * Set when the record list is empty or failed; read by the quota error callback for the same
     * decision.
     */
    private boolean loadNpvrError = false;
    /**
     * Kept so that the next load can remove the old divider before adding a new one.
     */
    private DividerItemDecoration mDivider;

    @BindView(R.id.quotaStatusContainer)
    LinearLayout quotaStatusContainer;
    @BindView(R.id.quotaStatusText)
    TextView quotaStatusText;

    public BaseFavoriteRecordsFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.fv_records;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        // The returned Unbinder is released in onDestroyView, which clears these bound view fields
        // again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Icon fetchers need resources and mContext, so they are built here rather than in
        // onCreate.
        initScreenParams();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests start on every resume, so the list and the quota text are refreshed each
        // time the screen becomes visible.
        NpvrManager npvrManager = new NpvrManager();
        npvrManager.getRecords(new NpvrManager.ICallback<List<RecordedProgramDomain>>() {
            @Override
            public void onSuccess(List<RecordedProgramDomain> recordedPrograms) {
                // The id argument is not used by initViews, so 0 is passed.
                initViews(0, recordedPrograms);
            }

            @Override
            public void onError(Throwable e) {
                // A failed load is handled the same way as an empty list: initViews receives null
                // and sets loadNpvrError.
                initViews(0, null);
            }
        });
        npvrManager.getNpvrQuotaStatus(new NpvrManager.ICallback<QuotaStatus>() {

            @Override
            public void onSuccess(QuotaStatus quotaStatus) {
                // The callback can arrive after onDestroyView has cleared the bound views or after
                // the fragment has left its context, so it returns early then.
                if (quotaStatusText == null || getContext() == null) {
                    return;
                }

                quotaStatusContainer.setVisibility(View.VISIBLE);
                // A successful quota response clears the error, so the message block will not
                // appear from a later empty list.
                loadStatusError = false;
                // Each value defaults to 0 so that a missing field, or a null status, prints as
                // 00:00.
                Long quotaUsed = 0L;
                Long quotaEnabled = 0L;
                Long quotaLimit = 0L;

                if (quotaStatus != null) {
                    // With an unlimited quota, only the unlimited text is shown and the used,
                    // enabled and limit values are skipped.
                    if (quotaStatus.getQuotaUnlimited() != null && quotaStatus.getQuotaUnlimited()) {
                        quotaStatusText.setText(getString(R.string.npvr_quota_unlimited));
                        return;
                    }

                    if (quotaStatus.getQuotaLimit() != null) {
                        quotaLimit = quotaStatus.getQuotaLimit();
                    }
                    if (quotaStatus.getQuotaUsed() != null) {
                        quotaUsed = quotaStatus.getQuotaUsed();
                    }
                    if (quotaStatus.getQuotaEnabled() != null) {
                        // The enabled value is read through intValue() and widened back to long,
                        // so it is handled the same way as the other two.
                        quotaEnabled = (long) quotaStatus.getQuotaEnabled().intValue();
                    }
                }
                quotaStatusText.setText(
                        getString(R.string.npvr_quota,
                                getTimeInFormat(quotaUsed),
                                getTimeInFormat(quotaEnabled),
                                getTimeInFormat(quotaLimit)
                        )
                );
            }

            @Override
            public void onError(Throwable e) {
                // Same guard as in onSuccess: no work once the views are unbound or the fragment
                // is detached.
                if (quotaStatusContainer == null || !isAdded()) {
                    return;
                }

                // The quota row is hidden, and the message block appears only if the record list
                // has already come back empty or failed.
                quotaStatusContainer.setVisibility(View.GONE);
                loadStatusError = true;
                if (loadNpvrError) {
                    showMessageBlock();
                }
            }
        });
    }

    /**
     * Formats a number of seconds as hours and minutes; for example, 7384 gives 7384 / 3600 = 2
     * and 184 / 60 = 3, so "02:03". Seconds are dropped, and hours above 99 print with more
     * digits.
     */
    private String getTimeInFormat(Long quota) {
        return String.format("%02d:%02d", quota / 3600, quota % 3600 / 60);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the bind done in onCreateView; after this the quota callbacks see null views
        // and return.
        unbinder.unbind();
    }

    /**
     * Called only once a RECORDED entry has passed the channel access check in checkRecord.
     */
    public abstract void runRecordInNewFragment(RecordedProgramDomain recordedProgram);

    @Override
    public Loader<List<RecordedProgramDomain>> onCreateLoader(int id, Bundle args) {
        // The records are not fetched through the loader; the NpvrManager callbacks in onResume
        // call initViews directly.
        return new EmptyLoader<>(mContext);
    }

    /**
     * Receives the result of the records request. A non-empty list installs a new adapter; null or
     * empty marks the list as failed.
     */
    @Override
    protected void initViews(int id, List<RecordedProgramDomain> data) {
        // Async callbacks may arrive after the fragment is detached, when mContext and the
        // RecyclerView can no longer be used.
        if (!isAdded()) {
            return;
        }

        hideLoadingBlock();

        // A non-empty result clears the flag, so a later quota failure only hides the quota row.
        if (data != null && data.size() > 0) {
            loadNpvrError = false;
            mAdapter = new RecordsAdapter(mContext, data);
            // Without removing the previous divider, every resume would add another decoration and
            // the dividers would stack.
            if (mDivider != null) {
                getRecyclerView().removeItemDecoration(mDivider);
            }
            mDivider = new DividerItemDecoration(mContext, 1);
            getRecyclerView().addItemDecoration(mDivider);
            getRecyclerView().setAdapter(mAdapter);
        } else {
            // The message block is shown here only if the quota request has already failed;
            // otherwise the quota error callback shows it later.
            loadNpvrError = true;
            if (loadStatusError) {
                showMessageBlock();
            }
        }
    }

    private void initScreenParams() {
        // The channel logo crop uses the logo height dimension for both sides, which gives a
        // square crop.
        int w = getResources().getDimensionPixelSize(R.dimen.fav_channel_logo_height);
        int h = getResources().getDimensionPixelSize(R.dimen.fav_channel_logo_height);
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext, w, h);

        // The program screenshot crop uses its own width and height dimensions.
        w = getResources().getDimensionPixelSize(R.dimen.epg_programm_screen_width);
        h = getResources().getDimensionPixelSize(R.dimen.epg_programm_screen_height);
        programIconFetcher = IconFetcher.buildItemCrop(mContext, w, h);
    }

    /**
     * Adapter over the loaded records. It picks the tablet or phone row layout by adapter mode and
     * binds the date, status, description, images and action icon.
     */
    public class RecordsAdapter extends BaseRecyclerArrayAdapter<RecordedProgramDomain, RecordViewHolder> {

        private int mOpenPos = -1;
        private EpgImageManager epgImageManager;
        /**
         * Glide request manager tied to the fragment's context; it is used for both the channel
         * logo and the program image.
         */
        private final RequestManager mRequestManager;
        /**
         * Selector colors applied to the row text views on every bind.
         */
        private ColorStateList csl;
        /**
         * Label placed in bold in front of each program description; it is different from the
         * parameter of the same name in setEpgDescription.
         */
        private String epgDescription;

        public RecordsAdapter(Context context, List<RecordedProgramDomain> objects) {
            super(context, R.layout.list_item_records, objects);
            epgImageManager = BaseApp.getInstance().getEpgImageManager();
            mRequestManager = Glide.with(BaseFavoriteRecordsFragment.this.mContext);
            csl = mRes.getColorStateList(R.color.epg_item_text_selector);
            epgDescription = mRes.getString(R.string.epg_description);
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The tablet layout is the one that shows a channel name, which is why binding sets
            // the channel name only in tablet mode.
            if (AdapterMode.TABLET == getCurMode()) {
                return new RecordViewHolder(mInflater.inflate(R.layout.list_item_records, parent, false));
            } else {
                return new RecordViewHolder(mInflater.inflate(R.layout.list_item_records_phone, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            RecordedProgramDomain item = getItem(position);
            // Stores the item on the holder so that click handlers act on the row's current
            // record; it is overwritten each time the holder is recycled.
            holder.recordInVh = item;
            NPVRRecord npvrRecord = item.getNpvrRecord();
            EPG epg = item.getNpvrRecord().getEpg();
            String channelLogo = item.getChannelLogo();
            // Date and time both come from the EPG start date and use separate formatters.
            holder.tvDate.setText(ATransientFields.DATE_FORMATTER.print(npvrRecord.getEpg().getStartDate().getTime()));
            holder.tvTime.setText(ATransientFields.TIME_FORMATTER.print(npvrRecord.getEpg().getStartDate().getTime()));

            if (AdapterMode.TABLET == getCurMode()) {
                holder.tvChannelName.setText(item.getEhannelName());
            }

            holder.tvProgrammName.setText(epg.getName());
            // The status code from the server is used directly as an index into
            // NPVRStatus.values(), so the enum's declaration order must match the server codes. A
            // code outside that range throws here. changeRecordStatus and removeRecord(record, status) write
            // ordinals back the same way.
            RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[npvrRecord.getStatus()];
            // Holders are recycled, and a previous RECORDED item with no end date may have hidden
            // this view, so it is made visible again first.
            holder.tvRecordAvailableStatus.setVisibility(View.VISIBLE);
            if (status == RecordedProgramDomain.NPVRStatus.RECORDED) {
                // For a finished recording, the row shows until when it stays available; without
                // an end date, the row is hidden.
                if (npvrRecord.getValidToDate() != null) {
                    // validToDate is multiplied by 1000 before formatting, while the start date
                    // above is passed through getTime() unscaled.
                    String dateStopStr = ATransientFields.DATE_FORMATTER.print(npvrRecord.getValidToDate() * 1000) + " " + ATransientFields.TIME_FORMATTER.print(npvrRecord.getValidToDate() * 1000);

                    // The status string resource takes the formatted end date as its format
                    // argument.
                    String strDate = BaseFavoriteRecordsFragment.this.getContext().getString(status.getStringRes(), dateStopStr);
                    holder.tvRecordAvailableStatus.setText(strDate);
                } else {
                    holder.tvRecordAvailableStatus.setVisibility(View.GONE);
                }
            } else {
                // For other statuses, the status string is used without arguments.
                holder.tvRecordAvailableStatus.setText(BaseFavoriteRecordsFragment.this.getContext().getString(status.getStringRes()));
            }

            if (AdapterMode.TABLET == getCurMode()) {
                updateTextColors(csl, holder.tvDate, holder.tvTime, holder.tvChannelName, holder.tvProgrammName);
            } else {
                updateTextColors(csl, holder.tvDate, holder.tvTime, holder.tvProgrammName);
            }

            // A missing description becomes an empty string, so only the bold label is shown.
            setEpgDescription(holder, epg.getDescription() != null ? epg.getDescription() : "");

            // If the logo cannot be loaded, the channel placeholder drawable is shown.
            mRequestManager.load(mChannelIconFetcher.fullUrl(channelLogo))
                    .error(R.drawable.ic_placeholder_chanel)
                    .into(holder.ivChannelLogo);

            epgImageManager.setImageForView(BaseFavoriteRecordsFragment.this.getContext(), new EPGDomain(epg), programIconFetcher, mRequestManager, holder.ivProgrammScreenshot);

            // The background color is set on every bind and stays behind the screenshot while it
            // loads.
            holder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(BaseFavoriteRecordsFragment.this.getContext(), R.color.bg_placeholder_program));
            // The icon shows what the action button will do: the selected record icon for a
            // pending recording, a trash icon for a finished one, and the plain record icon for
            // canceled or failed entries, which can be recorded again.
            switch (status) {
                case ACTIVE:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_selected_new);
                    break;
                case RECORDED:
                    holder.ivRecord.setImageResource(R.drawable.ic_trash_normal);
                    break;
                case CANCELED_BY_TIME:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
                case CANCELED_BY_USER:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
                case ERROR:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
            }

            //Растягиваем элемент на всю ширину родителя
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
        }

        /**
         * Builds the text as the bold label, a space, and then the program description. In phone
         * mode the text is handed to tryFlowText along with the image and action views; otherwise
         * it is set directly as a spannable.
         */
        private void setEpgDescription(RecordViewHolder holder, String epgDescription) {
            StyleSpan b = new StyleSpan(Typeface.BOLD);

            if (BaseApp.getInstance().getAppMode() == EAppMode.PHONE_MODE) {
                // The same combined string is built in both branches; only how it is displayed
                // differs.
                String longDesc = this.epgDescription + " " + epgDescription;
                epgImageManager.tryFlowText(longDesc, holder.ivProgramScreen, holder.tvDescriptionFull, holder.addRecordLayout, b);
            } else {
                String longDesc = this.epgDescription + " " + epgDescription;
                Spannable sb = new SpannableString(longDesc);
                // The bold span covers only the label: for a label of length 12 it spans
                // characters 0 to 12, and the space and description stay regular.
                sb.setSpan(b, 0, this.epgDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvDescriptionFull.setText(sb);
            }
        }

        /**
         * Applies the same color state list to each given view; the phone layout passes three
         * views, the tablet layout four.
         */
        public void updateTextColors(ColorStateList csl, TextView... views) {
            for (TextView tv : views) {
                tv.setTextColor(csl);
            }
        }
    }

    /**
     * ViewHolder для списка записей
     *
     */
    class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Row views looked up by id. tvChannelName is set and colored only in tablet mode.
         */
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvChannelName;
        public TextView tvProgrammName;
        public TextView tvDescriptionFull;
        public TextView tvRecordAvailableStatus;
        public ImageView ivChannelLogo;
        public ImageView ivProgrammScreenshot;
        /**
         * The screenshot container, passed to tryFlowText so that text can flow around it in phone
         * mode.
         */
        public View ivProgramScreen;
        public View play;
        public ImageView ivRecord;
        /**
         * The action area; its click cancels, removes or re-creates the recording depending on the
         * current status.
         */
        public View addRecordLayout;
        /**
         * The record currently bound to this holder; it is set in onBindViewHolder.
         */
        private RecordedProgramDomain recordInVh;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvChannelName = (TextView) itemView.findViewById(R.id.tvChannelName);
            tvProgrammName = (TextView) itemView.findViewById(R.id.tvProgrammName);
            tvDescriptionFull = (TextView) itemView.findViewById(R.id.tvDescriptionFull);
            tvRecordAvailableStatus = (TextView) itemView.findViewById(R.id.tvRecordAvailableDate);
            ivChannelLogo = (ImageView) itemView.findViewById(R.id.ivChannelLogo);
            ivProgrammScreenshot = (ImageView) itemView.findViewById(R.id.ivProgrammScreenshot);
            ivProgramScreen = itemView.findViewById(R.id.ivProgramScreen);
            play = itemView.findViewById(R.id.play);
            ivRecord = (ImageView) itemView.findViewById(R.id.ivRecord);
            addRecordLayout = itemView.findViewById(R.id.addRecordLayout);

            // Clicks on the row itself also reach onClick, but only the play and action ids
            // handled there start an action.
            itemView.setOnClickListener(this);
            play.setOnClickListener(this);
            addRecordLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play:
                    // The record requests keep the record they started with. The EPG lookups
                    // before them read recordInVh when they complete, so a rebind in between
                    // makes them act on the newly bound record.
                    runRecord(recordInVh);
                    break;
                case R.id.addRecordLayout:
                    // The status is read again at click time, so a status changed by
                    // changeRecordStatus since the last bind is respected.
                    RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[recordInVh.getNpvrRecord().getStatus()];
                    switch (status) {
                        case ACTIVE:
                        case RECORDED:
                            // Pending and finished recordings both go through an EPG lookup first,
                            // so that series recordings can offer a series cancel.
                            getEpgById();
                            break;
                        case CANCELED_BY_TIME:
                            ToastUtils.show(mContext, R.string.record_canceled_time);
                            break;
                        case CANCELED_BY_USER:
                            // A user-canceled entry is recorded again; the EPG decides whether to
                            // recreate the whole series or just this program.
                            new EpgManager().getEpgById(recordInVh.getEpgId(), new EpgManager.ICallback<EPGDomain>() {
                                @Override
                                public void onSuccess(EPGDomain epgDomain) {
                                    // Series mode needs an EPG, a non-empty series number and the
                                    // EPG's series-record flag; otherwise only this program is
                                    // recorded.
                                    if (epgDomain.epg != null && !TextUtils.isEmpty(epgDomain.epg.getSeriesNumber()) && epgDomain.epg.getRecSeries()) {
                                        reselectRecordSeries(epgDomain);
                                    } else {
                                        reselectRecord();
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                    // If the EPG cannot be fetched, the single program is recorded
                                    // again.
                                    reselectRecord();
                                }
                            });
                            break;
                        case ERROR:
                            ToastUtils.show(mContext, R.string.record_canceled_error);
                            break;
                    }
                    break;
            }
        }

        /**
         * Looks up the EPG for the bound record; on success the cancel choice is offered, and on
         * failure the plain removal confirmation is shown instead.
         */
        private void getEpgById() {
            new EpgManager().getEpgById(recordInVh.getEpgId(), new EpgManager.ICallback<EPGDomain>() {
                @Override
                public void onSuccess(EPGDomain epgDomain) {
                    cancelRecord(epgDomain);
                }

                @Override
                public void onError(Throwable error) {
                    removeRecordDialog();
                }
            });
        }

        private void cancelRecord(EPGDomain epgDomain) {
            // The series choice here depends on the record's own series flag, whereas re-creating
            // a recording checks the EPG's flag.
            if (epgDomain.epg != null && !TextUtils.isEmpty(epgDomain.epg.getSeriesNumber()) && recordInVh.getRecSeries()) {
                String titleResponse = getString(R.string.dialog_title_rec_item_remove_title);
                String okResponse = getString(R.string.dialog_title_rec_series_cancel_btn);
                String cancelResponse = getString(R.string.dialog_title_rec_item_remove_btn);
                // Three choices: the OK button cancels the whole series, the other action removes
                // only this record, and cancel closes the dialog with no action.
                ThreeButtonsDialogFragment dialog = ThreeButtonsDialogFragment.newInstance(titleResponse, "", okResponse, cancelResponse,
                        new ThreeButtonsDialogFragment.IResponseListener() {
                            @Override
                            public void onOkClick() {
                                cancelRecordSeries(epgDomain);
                            }

                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onOtherActionClick() {
                                removeRecord();
                            }
                        });
                mContext.showDialog(dialog);
            } else {
                // A recording that is not part of a series gets a single confirmation before it is
                // removed.
                removeRecordDialog();
            }
        }

        /**
         * Asks for confirmation; only the OK callback removes the record, and closing the message
         * does nothing.
         */
        private void removeRecordDialog() {
            mContext.showMessage(EMessageType.MESSAGE_REMOVE_SERIES, new ABaseMessageActivity.MessageOkCallback() {
                @Override
                public void onMessageOk() {
                    removeRecord();
                }

                @Override
                public void onMessageClose() {
                }
            });
        }

        private void reselectRecord() {
            // The record is captured now, so the callback updates the record that was clicked even
            // if the holder is rebound before the response arrives.
            final RecordedProgramDomain target = recordInVh;
            npvrManager.createRecord(target.getEpgId(), new NpvrManager.ICallback<RecordedProgramDomain>() {
                @Override
                public void onSuccess(RecordedProgramDomain recordedProgramDomain) {
                    // The local item is marked ACTIVE without reloading the list; on error nothing
                    // changes and no message is shown.
                    changeRecordStatus(target, RecordedProgramDomain.NPVRStatus.ACTIVE.ordinal());
                    if (recordedProgramDomain != null) {
                        // After a successful create, the server may list device types that cannot
                        // play this recording; an empty list shows no dialog.
                        List <String> types = recordedProgramDomain.getNpvrRecord().getUnsupportedDeviceTypes();
                        if (!types.isEmpty()) {
                            String[] str = new String[types.size()];
                            int i = 0;
                            for (String element : types) {
                                // Each type code is mapped to its display name, and the names are
                                // joined with ", " into the warning text.
                                str[i] = UnsupportedDeviceTypes.getDeviceType(element);
                                i++;
                            }
                            String message = getString(R.string.warn_record_unsupported_devices, TextUtils.join(", ", str));
                            ADialog dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), message, new ADialog.ABtnListener() {
                                @Override
                                public void doOkClick() {

                                }
                            });
                            mContext.showDialog(dialog);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }

        private void removeRecord() {
            final RecordedProgramDomain target = recordInVh;
            // The server request uses the EPG id; the list changes only after it succeeds.
            npvrManager.removeRecord(target.getEpgId(), new NpvrManager.ICallback<Void>() {
                @Override
                public void onSuccess(Void record) {
                    // Calls the overload below, which drops the item from the adapter list and
                    // marks it CANCELED_BY_USER.
                    removeRecord(target, RecordedProgramDomain.NPVRStatus.CANCELED_BY_USER.ordinal());
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }

        /**
         * Recreates the series from the record's EPG id and the EPG's series number; on success
         * the clicked record is marked ACTIVE.
         */
        private void reselectRecordSeries(EPGDomain epgDomain) {
            final RecordedProgramDomain target = recordInVh;
            npvrManager.createRecordSeries(
                    target.getEpgId(),
                    epgDomain.epg.getSeriesNumber(),
                    new NpvrManager.ICallback<RecordedProgramDomain>() {
                        @Override
                        public void onSuccess(RecordedProgramDomain record) {
                            changeRecordStatus(target, RecordedProgramDomain.NPVRStatus.ACTIVE.ordinal());
                        }

                        @Override
                        public void onError(Throwable error) {
                        }
                    });
        }

        /**
         * Cancels the series on the server. On success only the record's series flag is copied
         * from the response; its status is left as it is.
         */
        private void cancelRecordSeries(EPGDomain epgDomain) {
            final RecordedProgramDomain target = recordInVh;
            npvrManager.cancelRecordSeries(
                    target.getEpgId(),
                    epgDomain.epg.getSeriesNumber(),
                    new NpvrManager.ICallback<RecordedProgramDomain>() {
                        @Override
                        public void onSuccess(RecordedProgramDomain record) {
                            target.setRecSeries(record.getRecSeries());
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable error) {
                        }
                    });
        }

        /**
         * Writes a status ordinal into the record and flips its selected flag, rather than setting
         * the flag to a fixed value, and then rebinds every row.
         */
        private void changeRecordStatus(RecordedProgramDomain record, int status) {
            record.getNpvrRecord().setStatus(status);
            record.setSelected(!record.isSelected());

            mAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the record from the adapter's list through List.remove(Object), which drops the
         * first equal element, then updates its status and selected flag and refreshes all rows.
         */
        private void removeRecord(RecordedProgramDomain record, int status) {
            mAdapter.getItems().remove(record);
            record.getNpvrRecord().setStatus(status);
            record.setSelected(!record.isSelected());

            mAdapter.notifyDataSetChanged();
        }

        /**
         * Runs the channel access check for the record's EPG; only when access is granted does the
         * subclass open the recording, and a denial does nothing here.
         */
        void checkRecord(RecordedProgramDomain recordedProgramDomain) {
            EPGDomain epgObj = new EPGDomain(recordedProgramDomain.getNpvrRecord().getEpg());
            AccessToContentManager.getAccessToContentForChannel(mContext, null, epgObj, new AccessToContentManager.IAccessChannelResult() {
                @Override
                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel accessState) {
                    runRecordInNewFragment(recordedProgramDomain);
                }

                @Override
                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel accessState) {
                }
            });
        }

        /**
         * Only a finished recording goes on to the access check and playback; every other status
         * shows a toast explaining why it cannot be played.
         */
        void runRecord(RecordedProgramDomain recordedProgramDomain) {
            RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[recordedProgramDomain.getNpvrRecord().getStatus()];
            switch (status) {
                case ACTIVE:
                    ToastUtils.show(mContext, R.string.channel_records_no_finished);
                    break;
                case RECORDED:
                    checkRecord(recordedProgramDomain);
                    break;
                case CANCELED_BY_TIME:
                    ToastUtils.show(mContext, R.string.record_canceled_time);
                    break;
                case CANCELED_BY_USER:
                    ToastUtils.show(mContext, R.string.record_canceled_user);
                    break;
                case ERROR:
                    ToastUtils.show(mContext, R.string.record_canceled_error);
                    break;
            }
        }
    }
}
