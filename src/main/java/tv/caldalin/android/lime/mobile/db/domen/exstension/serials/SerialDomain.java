package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

/**
 * A series of the catalogue, as the screens tell it apart from films, seasons and episodes.
 */
public abstract class SerialDomain {
}
