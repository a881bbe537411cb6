/*
 * Marks channel subjects as selected when their id appears in the stored category id array, which
 * starts as {0}.
 */
package tv.caldalin.android.lime.mobile.managers;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;

public class ContentFiltersManager {

    private long[] channelsCategoryIds = {0};

    /**
     * Mutates and returns the same list. It only ever sets flags to true, so subjects selected
     * earlier stay selected; e.g. ids {3, 5} mark subjects 3 and 5 and leave the others as they
     * were.
     */
    public List<ChannelSubjectDomain> setSelectedCategories(List<ChannelSubjectDomain> channelSubjectList){
        for(ChannelSubjectDomain channelSubjectDomain: channelSubjectList){
            for(long id: channelsCategoryIds) {
                long cid = channelSubjectDomain.subject.getId();
                if (cid == id) {
                    channelSubjectDomain.setSelected(true);
                }
            }
        }

        return channelSubjectList;
    }

    public void setChannelsCategoryIds(long[] ids){
        // Keeps the caller's array itself, so later changes to that array change the selection.
        channelsCategoryIds = ids;
    }

    public long[] getChannelsCategoryIds(){
        return channelsCategoryIds;
    }

}
