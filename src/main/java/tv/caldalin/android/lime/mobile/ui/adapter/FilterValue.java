package tv.caldalin.android.lime.mobile.ui.adapter;

import java.util.List;

/**
 * What the catalogue is filtered by: the chosen genres, countries, providers, rubrics and years
 * (null where nothing is chosen) and the rating ranges, which start at their full scale.
 */
public class FilterValue {

    private List<Long> mGenresIds;
    private List<Long> mCountriesIds;
    private List<Long> mProvidersIds;
    private List<Long> mRubricsIds;
    private String[] mYears;
    private String[] mCountries;
    private float[] mKinopoiskRate = {1f, 10f};
    private float[] mIdbmRate = {1f, 10f};
    private float[] mItunesRate = {1f, 5f};

    public List<Long> getmGenresIds() {
        return mGenresIds;
    }

    public void setmGenresIds(List<Long> genresIds) {
        mGenresIds = genresIds;
    }

    public List<Long> getmCountriesIds() {
        return mCountriesIds;
    }

    public void setmCountriesIds(List<Long> countriesIds) {
        mCountriesIds = countriesIds;
    }

    public List<Long> getmProvidersIds() {
        return mProvidersIds;
    }

    public void setmProvidersIds(List<Long> providersIds) {
        mProvidersIds = providersIds;
    }

    public List<Long> getmRubricsIds() {
        return mRubricsIds;
    }

    public void setmRubricsIds(List<Long> rubricsIds) {
        mRubricsIds = rubricsIds;
    }

    /**
     * @return the chosen years, each a year or a range such as "2005-2012"
     */
    public String[] getmYears() {
        return mYears;
    }

    public void setmYears(String[] years) {
        mYears = years;
    }

    public String[] getmCountries() {
        return mCountries;
    }

    public void setmCountries(String[] countries) {
        mCountries = countries;
    }

    public float[] getmKinopoiskRate() {
        return mKinopoiskRate;
    }

    public float[] getmIdbmRate() {
        return mIdbmRate;
    }

    public float[] getmItunesRate() {
        return mItunesRate;
    }
}
