package tv.caldalin.android.lime.mobile.db.domen;

/**
 * Something the search can find: its id, what kind it is and the text it is found by.
 */
public interface ISearchItem {

    SearchItem getSearchItem();

    class SearchItem {
        public final long id;
        public final int type;
        public final String text;

        public SearchItem(long id, int type, String text) {
            this.id = id;
            this.type = type;
            this.text = text;
        }
    }
}
