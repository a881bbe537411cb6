/*
 * Holds ten orderings in one Comparator class, and the kind fixed at construction picks which one
 * compare applies. Each branch casts both arguments to the type it expects, so a comparator must
 * only be used on collections of that type or compare throws ClassCastException. Some branches
 * sort ascending and others put the larger or newer element first. Each branch is noted where it
 * is chosen.
 */
package app.dispatch2;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.torteria.tvbox.core.horizontalEpg.MiveFenChannelDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.io.File;
import java.util.Comparator;

public final class SwitchComparator implements Comparator {
   public final int kind;

   public SwitchComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch (this.kind) {
         case 0: {
            BaseUrl url = (BaseUrl)first;
            BaseUrl otherUrl = (BaseUrl)second;
            // Orders by priority first; only ties fall back to the natural order of the service location.
            int result = Integer.compare(url.priority, otherUrl.priority);
            return result == 0 ? url.serviceLocation.compareTo(otherUrl.serviceLocation) : result;
         }
         // The second argument's bitrate minus the first's puts higher bitrates first. For
         // bitrates 500000 and 800000 the result is 300000, which is positive, so the 800000
         // format sorts ahead.
         case 1: {
            Format format = (Format)first;
            return ((Format)second).bitrate - format.bitrate;
         }
         case 2: {
            Integer value = (Integer)first;
            Integer otherValue = (Integer)second;
            // -1 sorts before any other value
            int result = -1;
            // For value 3 and otherValue -1 the result is 1, so the -1 entry comes first. Two -1
            // entries compare equal, and for all other pairs the order is ascending by difference.
            if (value == -1) {
               if (otherValue == -1) {
                  result = 0;
               }
            } else if (otherValue == -1) {
               result = 1;
            } else {
               result = value - otherValue;
            }

            return result;
         }
         // The arguments are swapped in Long.compare, so the most recently modified file sorts
         // first.
         case 3: {
            File file = (File)first;
            return Long.compare(((File)second).lastModified(), file.lastModified());
         }
         case 4: {
            CrashlyticsReport.CustomAttribute attribute = (CrashlyticsReport.CustomAttribute)first;
            CrashlyticsReport.CustomAttribute otherAttribute = (CrashlyticsReport.CustomAttribute)second;
            return attribute.getKey().compareTo(otherAttribute.getKey());
         }
         // The names are compared in reverse, so names sort in descending lexicographic order.
         case 5: {
            File file = (File)first;
            File otherFile = (File)second;
            return otherFile.getName().compareTo(file.getName());
         }
         case 6: {
            File file = (File)first;
            File otherFile = (File)second;
            String name = file.getName();
            // The event file name prefix: "event" and its 10-digit counter
            int length = "event".length() + 10;
            // Only the first length characters of each name are compared. A shorter name makes
            // substring throw.
            return name.substring(0, length).compareTo(otherFile.getName().substring(0, length));
         }
         case 7: {
            WebvttCueInfo cue = (WebvttCueInfo)first;
            WebvttCueInfo otherCue = (WebvttCueInfo)second;
            return Long.compare(cue.startTimeUs, otherCue.startTimeUs);
         }
         // Channels sort in ascending lcn order, and equal lcn values count as a tie.
         case 8: {
            ChannelDataModel channel = (MiveFenChannelDataModel)first;
            ChannelDataModel otherChannel = (MiveFenChannelDataModel)second;
            int lcn = channel.lcn;
            int otherLcn = otherChannel.lcn;
            if (lcn == otherLcn) {
               return 0;
            }

            return lcn > otherLcn ? 1 : -1;
         }
         // A shorter array always sorts before a longer one. Only arrays of equal length are
         // compared byte by byte, using signed values. For 127 against (byte)0x80, which is -128,
         // the result is 255, so the 0x80 byte sorts after.
         case 9: {
            byte[] bytes = (byte[])first;
            byte[] otherBytes = (byte[])second;
            if (bytes.length == otherBytes.length) {
               for (int index = 0; index < bytes.length; index++) {
                  byte value = bytes[index];
                  byte otherValue = otherBytes[index];
                  if (value != otherValue) {
                     return value - otherValue;
                  }
               }

               return 0;
            }

            return bytes.length - otherBytes.length;
         }
         // If either track is null, or either has no trackGroup, the pair counts as equal. That
         // leaves the pair's relative order to the sort.
         default: {
            TrackDataModel track = (TrackDataModel)first;
            TrackDataModel otherTrack = (TrackDataModel)second;
            if (track != null && otherTrack != null) {
               TrackGroup trackGroup = track.trackGroup;
               if (trackGroup != null) {
                  TrackGroup otherTrackGroup = otherTrack.trackGroup;
                  if (otherTrackGroup != null) {
                     // An auto track sorts ahead. Among non-auto tracks, the greater height of the
                     // format at trackIndex sorts first.
                     if (track.auto || otherTrack.auto) {
                        return Boolean.compare(otherTrack.auto, track.auto);
                     }

                     return Integer.compare(otherTrackGroup.getFormat(otherTrack.trackIndex).height, trackGroup.getFormat(track.trackIndex).height);
                  }
               }
            }

            return 0;
         }
      }
   }
}
