/*
 * Maps one service record between three forms: the SDK Service object it wraps, an encrypted row
 * in the local content provider, and a Parcel. Reading starts from a cursor row. Each encrypted
 * column is decrypted through setValue, parsed, and copied onto a fresh Service. Writing goes the
 * other way: toContentValues encrypts each field, and the static and instance save methods push
 * those values through the ContentResolver. Load, list and franchise-package queries all funnel
 * rows through the cursor constructor, so that constructor alone fixes how stored columns become
 * Service fields.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.lime.mobile.utils.Encryptor;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.lime.mobile.utils.SecurePreferences;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;

/**
 * Class of service, with all its properties and relation with database.
 */
public class ServiceDomain {

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor, so unmarshalling
     * follows that constructor's fixed read order.
     */
    public static final Parcelable.Creator<ServiceDomain> CREATOR = new Parcelable.Creator<ServiceDomain>() {

        @Override
        public ServiceDomain createFromParcel(Parcel source) {
            return new ServiceDomain(source);
        }

        @Override
        public ServiceDomain[] newArray(int size) {
            return new ServiceDomain[size];
        }
    };
    /**
     * Stored and read back as plain text in the dprice column, unlike most other columns, so it
     * never passes through the Encryptor.
     */
    private String daySubscribePrice = "";
    private boolean fromAbonement;
    private boolean isDepend;
    private long abonementId;
    /**
     * Held only in memory; neither toContentValues nor either reading constructor touches it, so
     * it is lost on save, load and parceling.
     */
    List<SubscribeOption> subscribeOptions;

    /**
     * Service object from SDP API
     */
    public Service service;

    private boolean hasParent;

    public List<SubscribeOption> getSubscribeOptions() {
        return subscribeOptions;
    }

    public void setSubscribeOptions(List<SubscribeOption> subscribeOptions) {
        this.subscribeOptions = subscribeOptions;
    }

    /**
     * Expects the cursor to sit on a valid row whose columns carry the "service_" aliases of
     * ServiceContract.PROJECTION; getColumnIndexOrThrow throws IllegalArgumentException if any
     * alias is absent. Most values are decrypted first, and an empty or undecryptable value comes
     * back as "", which each branch turns into a default.
     */
    public ServiceDomain(Cursor cursor) {
        service = new Service();
        service.setId(cursor.getLong(cursor.getColumnIndexOrThrow("service__id")));
        Encryptor encr = BaseApp.getInstance().getEncryptor();

        String strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_service_type")));
        // The type is stored as its enum ordinal, so the decrypted text "3" selects
        // ServiceType.values()[3]. Reordering the enum changes what existing rows mean, and an
        // ordinal past the end throws ArrayIndexOutOfBoundsException.
        service.setType(!TextUtils.isEmpty(strValue) ?
                ServiceType.values()[Integer.valueOf(strValue)] :
                ServiceType.UNSUPPORTED);

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_name")));
        service.setName(TextUtils.isEmpty(strValue) ? "" : strValue);

        setDaySubscribePrice(cursor.getString(cursor.getColumnIndexOrThrow("service_dprice")));

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_logo")));
        service.setLogo(TextUtils.isEmpty(strValue) ? "" : strValue);

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_description")));
        service.setDescription(TextUtils.isEmpty(strValue) ? "" : strValue);

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_start_date")));
        // Dates are stored as epoch-millisecond strings; toContentValues writes "0" for a null
        // date, so such a row reads back as new Date(0), not null.
        if (!TextUtils.isEmpty(strValue)) service.setStartDate(new Date(Long.valueOf(strValue)));

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_end_date")));
        if (!TextUtils.isEmpty(strValue)) service.setEndDate(new Date(Long.valueOf(strValue)));

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_price")));
        if (!TextUtils.isEmpty(strValue)) service.setPrice(Integer.valueOf(strValue));

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_service_state")));
        // Boolean.valueOf is true only for the text "true" in any case, so any other decrypted
        // text yields false.
        service.setActive(!TextUtils.isEmpty(strValue) ? Boolean.valueOf(strValue) : false);

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_can_be_subscribe")));
        service.setCanBeSubscribed(!TextUtils.isEmpty(strValue) ? Boolean.valueOf(strValue) : false);

        strValue = setValue(encr, cursor.getString(cursor.getColumnIndexOrThrow("service_is_access_by_lock")));
        // Stored as 1 or 0 by toContentValues; when the value is missing, the Service's own
        // default is kept.
        if (!TextUtils.isEmpty(strValue))
            service.setAccessByLock(Integer.valueOf(strValue) == 1);

        service.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("service_external_id")));

        // Parents are a plain comma-joined id list such as "12,40", which becomes [12, 40]. Any
        // blank or non-numeric piece makes Long.parseLong throw NumberFormatException.
        String parents = cursor.getString(cursor.getColumnIndexOrThrow("service_parents"));
        if (parents != null && !parents.isEmpty()) {
            String[] parentsArray = parents.split(",");
            ArrayList<Long> parentsLongsList = new ArrayList<>();
            for (String parent : parentsArray) {
                parentsLongsList.add(Long.parseLong(parent));
            }
            service.setParents(parentsLongsList);
        }

        String contentDeliveryRule = cursor.getString(cursor.getColumnIndexOrThrow("service_content_delivery_rule"));
        service.setContentDeliveryRule(contentDeliveryRule);
    }

    public ServiceDomain(Service service) {
        this.service = service;
    }

    public ServiceDomain(Service service, int maxDepend, boolean fromAbonement, long abonementId) {
        this.service = service;
        this.fromAbonement = fromAbonement;
        this.abonementId = abonementId;
    }

    /**
     * Reads fields in a fixed sequence; the writing side must use the same sequence, or every
     * later value shifts into the wrong field. Dates here are always non-null, and booleans travel
     * as the ints 1 or 0.
     */
    public ServiceDomain(Parcel in) {
        service = new Service();
        service.setId(in.readLong());
        service.setType(ServiceType.values()[in.readInt()]);
        service.setName(ParcelUtils.readString(in));
        service.setDescription(ParcelUtils.readString(in));
        service.setStartDate(new Date(in.readLong()));
        service.setEndDate(new Date(in.readLong()));
        service.setPrice(in.readInt());
        fromAbonement = in.readInt() == 1;
        isDepend = in.readInt() == 1;
        hasParent = (in.readInt() == 1);
        abonementId = in.readLong();
        service.setAccessByLock(in.readInt() == 1);
    }

    /**
     * Load one service from internal database by id
     *
     * @param contentResolver - application content resolver
     * @param id              - service id
     * @return - service object
     */
    public static ServiceDomain load(ContentResolver contentResolver, long id) {
        ServiceDomain service = null;
        Cursor cursor = null;
        // Ids of zero or below skip the query and return null, the same result as an id with no
        // matching row.
        if (id > 0) {
            try {
                cursor = contentResolver.query(ServiceContract.buildUri(id),
                        ServiceContract.PROJECTION, null, null, null);
                // Only the first row is used; the finally block closes the cursor even if the
                // constructor throws.
                if (cursor != null && cursor.moveToFirst()) {
                    service = new ServiceDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return service;
    }

    /**
     * Load service's from internal database
     *
     * @param contentResolver - application content resolver
     * @return - cursor over service rows
     */
    public static Cursor loadCursor(ContentResolver contentResolver) {
        // The caller owns the returned cursor and must close it; it may be null if the provider
        // cannot be reached.
        return contentResolver
                .query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, null, null, null);
    }

    /**
     * Load service's from internal database
     *
     * @param contentResolver - application content resolver
     * @return - list of service objects
     */
    public static List<ServiceDomain> load(ContentResolver contentResolver) {
        List<ServiceDomain> services = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = loadCursor(contentResolver);
            if (cursor != null && cursor.getCount() > 0) {
                // Rewinding to -1 lets the moveToNext loop visit every row starting from the
                // first.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    services.add(new ServiceDomain(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return services;
    }

    /**
     * Load "Franchise package" service from internal database
     *
     * @param contentResolver - application content resolver
     * @return - list of service objects
     */
    private static List<ServiceDomain> loadFranchisePackageServies(ContentResolver contentResolver) {
        List<ServiceDomain> services = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The filter compares ciphertext with ciphertext: the FRANCHISEPACKAGE ordinal is
            // encrypted the same way toContentValues encrypts it. A match therefore depends on the
            // Encryptor producing the same output for the same input each time.
            String selection = "service_type = ? ";
            String[] selectionArgs = {BaseApp.getInstance().getEncryptor().encrypt(String.valueOf(ServiceType.FRANCHISEPACKAGE.ordinal()))};

            cursor = contentResolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION,
                    selection, selectionArgs, null);

            // The getCount check guarantees moveToFirst lands on a row before the do-while body
            // runs.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do
                    services.add(new ServiceDomain(cursor));
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Verification of "Settings Account" services in database
     *
     * @param contentResolver - application content resolver
     * @return - true when service exists and false when a service not exists in database
     */
    public static boolean existsSettingsAccountServices(ContentResolver contentResolver) {
        // Returns true as soon as one franchise-package row is active and its name equals the
        // fixed literal below, ignoring case; an empty table gives false.
        List<ServiceDomain> services = loadFranchisePackageServies(contentResolver);
        for (ServiceDomain service : services) {
            if ((service.service != null) && (service.isAvailable()) &&
                    ("\u041b\u0438\u0447\u043d\u044b\u0439 \u043a\u0430\u0431\u0438\u043d\u0435\u0442".equalsIgnoreCase(service.service.getName()))) {
                return true;
            }
        }
        return false;
    }

    public String getDaySubscribePrice() {
        return daySubscribePrice;
    }

    public void setDaySubscribePrice(String daySubscribePrice) {
        this.daySubscribePrice = daySubscribePrice;
    }

    /**
     * Returns the decrypted text, or "" when the input is null or empty or when decryption throws
     * SecurePreferencesException. Callers therefore treat "" as "no value" and apply their own
     * default.
     */
    private String setValue(Encryptor encr, String encrValue) {
        try {
            return !TextUtils.isEmpty(encrValue)
                    ? encr.decrypt(encrValue)
                    : "";
        } catch (SecurePreferences.SecurePreferencesException e) {
            Log.e("ServiceDomain", "constructor: ", e);
        }
        return "";
    }

    public Uri buildUri() {
        return ServiceContract.buildUri(this.service.getId());
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A zero id is written as null so the provider can assign one; any other id is written as
        // is.
        values.put("_id", (this.service.getId() == 0) ? null : this.service.getId());

        Encryptor encr = BaseApp.getInstance().getEncryptor();
        // Nearly every encrypted column is written only when a type is set. A Service without a
        // type yields values holding just the id, the lock flag, external id, parents and delivery
        // rule.
        if (this.service.getType() != null) {
            values.put("service_type", encr.encrypt(String.valueOf(this.service.getType().ordinal())));
            // Fills in missing name and description on the wrapped Service itself, so calling this
            // method changes the object it reads.
            if (this.service.getName() == null)
                this.service.setName("Description");
            values.put("name", encr.encrypt(this.service.getName()));
            values.put("dprice", daySubscribePrice); //"Цена дня"
            if (this.service.getLogo() != null)
                values.put("logo", encr.encrypt(this.service.getLogo()));
            if (this.service.getDescription() == null)
                this.service.setDescription("Description");
            String description = encr.encrypt(this.service.getDescription());
            values.put("description", description);
            values.put("mandatory", description);
            // A null date is saved as "0", which the cursor constructor later turns into the epoch
            // date.
            values.put("start_date",
                    encr.encrypt(this.service.getStartDate() == null ? String.valueOf(0) :
                            String.valueOf(this.service.getStartDate().getTime())));
            values.put("end_date", encr.encrypt(this.service.getEndDate() == null ? String.valueOf(0) :
                    String.valueOf(this.service.getEndDate().getTime())));
            values.put("price", encr.encrypt(String.valueOf(this.service.getPrice())));
            values.put("service_state", encr.encrypt(String.valueOf(this.service.getActive())));
            String subscribe = encr.encrypt(String.valueOf(this.service.getCanBeSubscribed()));
            values.put("can_be_subscribe", subscribe);
            values.put("android_id", subscribe);

            values.put("from_abonement", encr.encrypt(String.valueOf(!fromAbonement ? 1 : 0)));
            values.put("abonement_id", encr.encrypt(String.valueOf(abonementId)));
        }
        // A missing lock flag is stored as 0, so it reads back as false rather than unset.
        if (this.service.getAccessByLock() == null) {
            values.put("is_access_by_lock", encr.encrypt(String.valueOf(0)));
        } else {
            values.put("is_access_by_lock", encr.encrypt(String.valueOf(this.service.getAccessByLock() ? 1 : 0)));
        }
        values.put("external_id", this.service.getExternalId());
        // Parents are written unencrypted as a comma-joined list, the form the cursor constructor
        // splits; an empty or null list leaves the column out.
        if (this.service.getParents() != null && this.service.getParents().size() > 0) {
            values.put("parents", TextUtils.join(",", this.service.getParents()));
        }
        values.put("content_delivery_rule", this.service.getContentDeliveryRule());
        return values;
    }

    /**
     * Routes every service's values through a batching inserter. flushAll must run after the loop,
     * or rows still waiting in the last partial batch are never sent.
     */
    public static void save(List<ServiceDomain> services, ContentResolver contentResolver) {
        long start = System.currentTimeMillis();
        // Batch inserts through the content resolver
        ContentResolverInserter insertService = new ContentResolverInserter(contentResolver, 1000);
        for (ServiceDomain service : services) {
            insertService.insert(ServiceContract.CONTENT_URI, service.toContentValues());
        }
        insertService.flushAll();
        Logger.i("TIMING service", "save to db(ms): "
                + (System.currentTimeMillis() - start));
    }

    public void save(ContentResolver contentResolver) {
        // Upsert by id: it updates the row at this service's URI, and only when no row matched
        // does it insert. A zero id gives a URI unlikely to match, so in practice such a service
        // goes to insert.
        int resultUpdate = contentResolver.update(buildUri(), this.toContentValues(), null, null);
        if (resultUpdate == 0) {
            contentResolver.insert(ServiceContract.CONTENT_URI, this.toContentValues());
        }
    }

    /**
     * Load all service's
     *
     * @param contentResolver - application content resolver
     * @return - list of all service's or empty list
     */
    public static List<ServiceDomain> getAllServices(ContentResolver contentResolver) {
        // getList closes the cursor, so the caller gets a list without any open cursor.
        return getList(loadCursor(contentResolver));
    }

    public static List<ServiceDomain> getList(Cursor cursor) {
        List<ServiceDomain> list = new ArrayList<>();
        if (cursor != null) {
            // Takes ownership of the cursor: it rewinds to -1, reads every row, then closes it. A
            // null cursor gives an empty list.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(new ServiceDomain(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Mirrors the wrapped Service's active flag, read from the decrypted service_state column when
     * loaded from the database.
     */
    public boolean isAvailable() {
        return this.service.getActive();
    }

    public boolean isFromAbonement() {
        return fromAbonement;
    }

    public void setFromAbonement(boolean fromAbonement) {
        this.fromAbonement = fromAbonement;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isDepend() {
        return isDepend;
    }

    public void setDepend(boolean depend) {
        isDepend = depend;
    }

    public long getAbonementId() {
        return abonementId;
    }

    public void setAbonementId(long abonementId) {
        this.abonementId = abonementId;
    }

    public List<Long> getParents() {
        return this.service.getParents();
    }
}
