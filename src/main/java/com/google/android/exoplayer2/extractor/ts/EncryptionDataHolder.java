/*
 * Holds, for each scrambling control value from 1 to 3, the key IDs, IVs and start offsets of the
 * access units in a scrambled stream. EncryptedTrackOutput reads these to give each chunk its key
 * and IV. The slot index is the scrambling control minus one, so the valid values are 1 to 3.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

class EncryptionDataHolder {
  private static final int MAX_SCRAMBLING_CONTROL_COUNT = 3;
  private final EncryptionData[] data = new EncryptionData[MAX_SCRAMBLING_CONTROL_COUNT];
  public int scramblingStates = 0;

  public EncryptionDataHolder() {}

  public EncryptionData getData(int scramblingControl) {
    return data[scramblingControl - 1];
  }

  /**
   * Returns the entry for scramblingControl, replacing it with a fresh empty one when it is absent
   * or sized for a different access unit count; a replaced entry loses its contents.
   */
  public EncryptionData getData(int scramblingControl, int accessUnitCount) {
    if (getData(scramblingControl) == null
        || getData(scramblingControl).keyIds.length != accessUnitCount) {
      setData(scramblingControl, new EncryptionData(accessUnitCount));
    }

    return getData(scramblingControl);
  }

  public void setData(int scramblingControl, EncryptionData data) {
    this.data[scramblingControl - 1] = data;
  }

  public static final class EncryptionData {
    /** Key IDs, one per access unit */
    public final byte[][] keyIds;
    /** IVs, one per access unit */
    public final ParsableByteArray[] ivs;
    /** Access unit offsets, in the same order */
    public final int[] accessUnitOffsets;

    /**
     * All three arrays have accessUnitCount entries, and index i describes the same access unit in
     * each; key and IV slots start null.
     */
    public EncryptionData(int accessUnitCount) {
      keyIds = new byte[accessUnitCount][];
      ivs = new ParsableByteArray[accessUnitCount];
      accessUnitOffsets = new int[accessUnitCount];
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("{ accessUnits: ");
      builder.append(accessUnitOffsets.length);
      builder.append(", offsets: ");
      builder.append(Arrays.toString(accessUnitOffsets));

      builder.append(", keys: [");
      for (int i = 0; i < keyIds.length; i++) {
        if (i != 0) {
          builder.append(' ');
        }
        // Keys and IVs print as hex, and null slots as the word null.
        builder.append(keyIds[i] == null ? "null" : Util.toHexString(keyIds[i]));
      }

      builder.append("]");

      builder.append(", ivs: [");
      for (int i = 0; i < ivs.length; i++) {
        if (i != 0) {
          builder.append(", ");
        }

        builder.append(ivs[i] == null ? "null" : Util.toHexString(ivs[i].getData()));
      }
      builder.append("] }");

      return builder.toString();
    }
  }
}
