/*
 * A catalogue item of any of the four MetaContentType kinds, all in one class, so fields a kind
 * does not use are left null. The shared mapper fills the private fields by name and descends into
 * MetaImage, MetaTrailer, MetaProvider with its MetaAsset list, and Ratings. Each of those
 * implements Serializable, as the whole tree must for Java serialization of a MetaContent to
 * succeed.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A catalogue item: a movie (video), a series, a season or an episode. Genre, country, group,
 * person, award, rubric and service lists hold dictionary ids.
 */
public class MetaContent implements Serializable {
    private Long id;
    /**
     * Read from the JSON string by enum name, so only video, series, season or episode bind; any
     * other text makes Jackson refuse the whole item.
     */
    private MetaContentType type;
    /**
     * The season, series and parent ids are plain numbers copied from the answer; nothing here
     * checks that they match another item.
     */
    private Long seasonId;
    private Long seriesId;
    private String seriesUniqueId;
    private Long parent;
    private String name;
    private String originalName;
    private String description;
    /**
     * The year is kept as text, as the answer gives it, so compare it as a string or parse it
     * first.
     */
    private String year;
    private Long accessLevel;
    private String drmType;
    private Boolean recommended;
    /**
     * Both dates come as epoch milliseconds and Jackson turns them into Date objects; each is null
     * when its key is missing.
     */
    private Date startDate;
    private Date endDate;
    private Long version;
    private Integer duration;
    private String episodeName;
    private Integer episodeNumber;
    private Integer seasonNumber;
    /**
     * These lists carry bare dictionary ids, not Dictionary objects, so a genre name is found by
     * matching each id with a Dictionary entry's id.
     */
    private List<Long> genres;
    private List<Long> countries;
    private List<Long> groups;
    private List<Long> persons;
    private List<Long> awards;
    private List<Long> rubrics;
    private List<Long> services;
    /**
     * A single MetaImage object, not a list, even though the key name images is plural.
     */
    private MetaImage images;
    private List<MetaTrailer> trailers;
    /**
     * Each provider holds its own assets, so the playable files sit two levels down: providers,
     * then assets, then playURL.
     */
    private List<MetaProvider> providers;
    private Ratings ratings;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MetaContentType getType() {
        return type;
    }

    public void setType(MetaContentType type) {
        this.type = type;
    }

    public Long getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Long seasonId) {
        this.seasonId = seasonId;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesUniqueId() {
        return seriesUniqueId;
    }

    public void setSeriesUniqueId(String seriesUniqueId) {
        this.seriesUniqueId = seriesUniqueId;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Long getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(Long accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    /**
     * @return the number of a season, or of the season an episode belongs to
     */
    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    /**
     * The getters and setters below hand over the list itself, so a caller that changes a returned
     * list changes this item.
     */
    public List<Long> getGenres() {
        return genres;
    }

    public void setGenres(List<Long> genres) {
        this.genres = genres;
    }

    public List<Long> getCountries() {
        return countries;
    }

    public void setCountries(List<Long> countries) {
        this.countries = countries;
    }

    public List<Long> getGroups() {
        return groups;
    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
    }

    public List<Long> getPersons() {
        return persons;
    }

    public void setPersons(List<Long> persons) {
        this.persons = persons;
    }

    public List<Long> getAwards() {
        return awards;
    }

    public void setAwards(List<Long> awards) {
        this.awards = awards;
    }

    public List<Long> getRubrics() {
        return rubrics;
    }

    public void setRubrics(List<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public List<Long> getServices() {
        return services;
    }

    public void setServices(List<Long> services) {
        this.services = services;
    }

    /**
     * Null when the answer omits the images key, so check it before reading a poster or
     * screenshots.
     */
    public MetaImage getImages() {
        return images;
    }

    public void setImages(MetaImage images) {
        this.images = images;
    }

    public List<MetaTrailer> getTrailers() {
        return trailers;
    }

    public void setTrailers(List<MetaTrailer> trailers) {
        this.trailers = trailers;
    }

    public List<MetaProvider> getProviders() {
        return providers;
    }

    public void setProviders(List<MetaProvider> providers) {
        this.providers = providers;
    }

    public Ratings getRatings() {
        return ratings;
    }

    public void setRatings(Ratings ratings) {
        this.ratings = ratings;
    }

    /**
     * Nested ratings object. It has no setters, yet binding still works because the mapper writes
     * fields directly; each score is a boxed Float that stays null when the answer omits it.
     */
    public static class Ratings implements Serializable {
        private Float imdb;
        private Float kinopoisk;

        public Float getImdb() {
            return imdb;
        }

        public Float getKinopoisk() {
            return kinopoisk;
        }
    }
}
