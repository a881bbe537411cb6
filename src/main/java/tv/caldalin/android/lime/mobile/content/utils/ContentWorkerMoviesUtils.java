/*
 * Helpers for movie and serial catalogues: choose a price period relative to a given time, test
 * genre membership, build the synthetic all-genres items and detect their id in arrays, and split
 * content arrays into fixed-size rows. The all-genres items and isAllSerialsInArray share the id
 * 2147483647, which is the only link between them.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.model.GenreItem;
import tv.caldalin.android.lime.mobile.model.SerialGenreItem;
import tv.caldalin.android.sdk.sdp.objects.Period;

public class ContentWorkerMoviesUtils {

    public static Period getNearestPeriod(List<Period> periods, long timeNow) {

        Period nearestPeriod = null;

        // A null or empty list gives null, and a single period is returned without looking at
        // timeNow.
        if (periods != null && periods.size() > 0) {
        // find nearest Period object (range price dates)
            if (periods.size() == 1) {
                nearestPeriod = periods.get(0);
            } else {
                // With several periods, a later-starting period replaces the current pick only
                // while the current pick has not ended at timeNow. For example, with periods
                // starting at 10 (ending 50) and then at 20: timeNow 30 ends on the one starting
                // at 20, while timeNow 60 stays on the one starting at 10.
                for (Period period : periods) {
                    if(nearestPeriod == null
                        || period.getStartDate().getTime() > nearestPeriod.getStartDate().getTime()
                            && timeNow < nearestPeriod.getEndDate().getTime()){
                        nearestPeriod = period;
                    }
                }
            }
        }
        return nearestPeriod;
    }

    public static boolean containsInFilmGenres(Long[] filmGenresIDs, long categoryID) {
        for (Long genreId : filmGenresIDs) {
            if (categoryID == genreId) {
                return true;
            }
        }
        return false;
    }

    public static GenreItem getAllGenresItem(Context context) {
        GenreItem allGenresDefaultItem = new GenreItem();
        // This is Integer.MAX_VALUE as a long; the serial all-genres item uses the same id, and
        // isAllSerialsInArray looks for it. The item is created already selected.
        allGenresDefaultItem.setId(2147483647L);
        allGenresDefaultItem.setName(context.getString(R.string.title_category_default));
        allGenresDefaultItem.setExternalId(context.getString(R.string.title_category_default));
        allGenresDefaultItem.setSelected(true);
        return allGenresDefaultItem;
    }

    public static SerialGenreItem getSerialAllGenresItem(Context context) {
        SerialGenreItem allGenresDefaultItem = new SerialGenreItem();
        allGenresDefaultItem.setId(2147483647L);
        allGenresDefaultItem.setName(context.getString(R.string.title_category_default));
        allGenresDefaultItem.setDescription(context.getString(R.string.title_category_default));
        allGenresDefaultItem.setSortOrder(0);
        allGenresDefaultItem.setSelected(true);
        return allGenresDefaultItem;
    }

    public static boolean isAllSerialsInArray(long[] serialsInGenre) {
        for (int i = 0; i < serialsInGenre.length; i++) {
            if (serialsInGenre[i] == 2147483647L) {
                return true;
            }
        }
        return false;
    }

    public static MetaContentDomain[][] divideArray(MetaContentDomain[] source, int chunkSize) {
        // Same chunking as the channel version: there are ceil(length / chunkSize) rows, and
        // copyOfRange pads the last row with nulls when length is not a multiple of chunkSize.
        int[] dimensions = new int[]{ (int) Math.ceil( source.length / ((double) chunkSize))  , chunkSize };
        MetaContentDomain[][] ret = ( MetaContentDomain[][] ) Array.newInstance( MetaContentDomain.class, dimensions );

        int start = 0;

        for ( int i = 0; i < ret.length; i++) {
            int end = start + chunkSize;
            ret[ i ] = Arrays.copyOfRange( source, start, end );
            start = end;
        }

        return ret;
    }
}
