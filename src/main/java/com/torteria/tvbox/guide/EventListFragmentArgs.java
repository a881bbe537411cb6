/*
 * Reads the event list's navigation arguments from a Bundle into a map under the key "chId" and
 * exposes the channel id; when the bundle has no "chId", -1 is stored instead, and equals,
 * hashCode and toString all go through getChannelId.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import java.util.HashMap;

public class EventListFragmentArgs {
  public final HashMap values = new HashMap();

  private EventListFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static EventListFragmentArgs fromBundle(Bundle bundle) {
    EventListFragmentArgs __result = new EventListFragmentArgs();
    // The bundle's class loader is set to this class's loader before any value is read from it.
    bundle.setClassLoader(EventListFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("chId")) {
      long chId;
      chId = bundle.getLong("chId");
      __result.values.put("chId", chId);
    } else {
      __result.values.put("chId", -1L);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public final long getChannelId() {
    // The value is unboxed from a Long, so an entry put into the map without fromBundle must also
    // be a Long.
    return (long) values.get("chId");
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    EventListFragmentArgs that = (EventListFragmentArgs) object;
    if (values.containsKey("chId") != that.values.containsKey("chId")) {
      return false;
    }
    return getChannelId() == that.getChannelId();
  }

  @Override
  public final int hashCode() {
    int result = 1;
    // Folds the 64-bit id into an int in the same way as Long.hashCode, for example the id 5 gives
    // 31 + 5 = 36.
    result = 31 * result + (int) (getChannelId() ^ (getChannelId() >>> 32));
    return result;
  }

  @Override
  public final String toString() {
    return "EventListFragmentArgs{"
        + "chId=" + getChannelId()
        + "}";
  }
}
