package com.torteria.tvbox.core.guide;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.DiffItemCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

/**
 * Helper class used for the display of the EPG date list.
 */
public class DateListAdapter extends ObservableListAdapter<DateDataModel, DateListAdapter.DateViewHolder>
{
    /**
     * Fragment that handles the clicks of the date list items.
     */
    public Fragment clickFragment = null;
    
    /**
     * Fragment that displays the EPG items.
     */
    public CoreEpgFragment epgFragment = null;
    
    /**
     * Default constructor.
     */
    public DateListAdapter()
    {
        // Items are compared through DiffItemCallback, so submitting a new list updates only the
        // rows it reports as changed.
        super(new DiffItemCallback<>());
    }
    
    @Override
    public long getItemId(int position)
    {
        DateDataModel item = getDateItem(position);
        // getDateItem returns null instead of throwing for positions outside the current list, and
        // those positions map to Long.MIN_VALUE. A real item id equal to Long.MIN_VALUE could not
        // be told apart from a missing row.
        return item == null ? Long.MIN_VALUE : item.getId();
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Every row uses one layout. The layout resource doubles as the view type, so
        // onCreateViewHolder receives the layout to inflate as viewType.
        return R.layout.ref_layout_adapter_item_epg_date;
    }
    
    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new DateViewHolder(EncoderHelper.inflateView(parent, viewType, parent, false));
    }
    
    @Override
    public void onBindViewHolder(DateViewHolder holder, int position)
    {
        DateDataModel dateItem = getDateItem(position);
        // The holder gets the item even when it is null, so the click and focus handlers can see a
        // null date for out-of-range positions.
        holder.dateModel = dateItem;
        
        if (dateItem != null) {
            TextView textView = holder.dateText;
            if (textView != null) {
                // delta is the day offset from today. 0 shows the "today" string; any other value
                // shows weekday initial plus day, using the date delta days away. For example, -1
                // shows yesterday.
                if (dateItem.delta == 0) {
                    textView.setText(R.string.today);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.add with DATE rolls over month and year boundaries, so negative and
                    // large deltas land on the right calendar day.
                    calendar.add(Calendar.DATE, dateItem.delta);
                    Date weekdayDate = calendar.getTime();
                    String weekday;
                    if (weekdayDate == null) {
                        weekday = "";
                    } else {
                        // initFormats is called before each use of the shared DateUtils
                        // formatters.
                        DateUtils.initFormats(false);
                        weekday = DateUtils.weekdayFormat.format(weekdayDate);
                    }
                    String day = "";
                    Date dayDate = calendar.getTime();
                    if (dayDate != null) {
                        DateUtils.initFormats(false);
                        day = DateUtils.dayFormat.format(dayDate);
                    }
                    // Only the first character of the weekday is kept, then upper-cased in the
                    // default locale. Empty or single-character strings pass through unchanged.
                    if (weekday.length() > 1) {
                        weekday = weekday.substring(0, 1);
                    }
                    textView.setText(textView.getContext().getString(
                            R.string.date_list_short_date, weekday.toUpperCase(Locale.getDefault()), day));
                }
            }
            
            // Display
            holder.itemView.setSelected(dateItem.absolute);
            // The side line is reset to transparent on every bind, so a recycled holder does not
            // keep an earlier background.
            View sideLine = holder.sideLine;
            if (sideLine != null) {
                sideLine.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    
    @Override
    public void onViewRecycled(DateViewHolder holder)
    {
        int topSpace = DateViewHolder.DEFAULT_VIEW_TYPE;
    }
    
    /**
     * Safely gets a date item from the specified adapter position.
     *
     * @param position adapter position
     * @return date item, or null
     */
    public DateDataModel getDateItem(int position)
    {
        DateDataModel dateItem;
        
        try {
            // getItem throws for positions beyond the current list. Callers get null instead and
            // must check for it.
            dateItem = getItem(position);
        } catch (IndexOutOfBoundsException e) {
            dateItem = null;
        }
        
        return dateItem;
    }
    
    /**
     * Interface for clickable date items.
     */
    public interface OnDateClickListener
    {
        /**
         * Called when a date is clicked.
         *
         * @param dateDataModel date data
         */
        void onDateClicked(DateDataModel dateDataModel);
    }
    
    /**
     * Implements a date item.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
    {
        public static final int DEFAULT_VIEW_TYPE = 0;
        
        /**
         * Date item data.
         */
        public DateDataModel dateModel;
        
        /**
         * Side line (the little horizontal line on the left side of the item).
         */
        public final View sideLine;
        
        /**
         * Text of the date.
         */
        public final TextView dateText;
        
        /**
         * Default constructor.
         *
         * @param itemView view to be used to initialize the item
         */
        public DateViewHolder(View itemView)
        {
            super(itemView);
            
            // Both views may be null if the inflated layout lacks these ids. onBindViewHolder
            // checks each one before use.
            sideLine = itemView.findViewById(R.id.epgDateSideLine);
            dateText = itemView.findViewById(R.id.dateItemText);
            TextView numericView = itemView.findViewById(R.id.epgDateNumeric);
            TextView dayView = itemView.findViewById(R.id.epgDateDay);
            
            // Add listeners
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }
        
        /**
         * clickFragment must implement OnDateClickListener, or the cast throws ClassCastException
         * on click. The listener may receive a null dateModel.
         */
        @Override
        public void onClick(View v)
        {
            // Forward the click event to the registered view
            if (clickFragment != null)
                ((OnDateClickListener) clickFragment).onDateClicked(dateModel);
        }
        
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Only a focus gain does anything. The day offset of the event currently selected in
            // the grid is passed along with this date, so the EPG fragment can move the event
            // selection to the focused day. Nothing happens without both fragments, a bound date,
            // a BaseGridView grid or a non-empty event list.
            if (epgFragment != null && dateModel != null && hasFocus
                    && epgFragment.eventsGrid instanceof BaseGridView) {
                // Determine the number of days between the start of the selected epg item and now
                if (epgFragment.eventAdapter == null || epgFragment.eventAdapter.getCurrentList().isEmpty())
                    return;
                int eventPosition = ((BaseGridView) epgFragment.eventsGrid).getSelectedPosition();
                EpgCacDataModel epgItem = epgFragment.eventAdapter.getModelAt(eventPosition);
                if (epgItem != null) {
                    // This second DateDataModel describes the day of the selected event, not a row
                    // of this list, so absolute is false.
                    epgFragment.selectEventByDate(dateModel, new DateDataModel(EpgUtils.daysUntil(epgItem), false));
                }
            }
        }
    }
}
