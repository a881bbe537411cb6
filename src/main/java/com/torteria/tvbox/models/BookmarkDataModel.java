/*
 * Records a playback position for a programme of a given type at a given timestamp; all four
 * fields take part in equality and hashing.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
BookmarkDataModel
   implements DataModel
{
   public enum Type
   {
      TVRADIO,
      VOD,
      NONE
   } // Type

   public Type type;
   public long position;
   public long programId;
   public long timestamp;

   /**
    * The program id goes into the upper 32 bits and is ORed with the timestamp: programId 3 and
    * timestamp 5 give 12884901893.
    */
   @Override
   public final long getRefId() { return (this.programId << 32) | this.timestamp; } // getRefId

   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (null == aThat) {return false;}
      if (!(aThat instanceof BookmarkDataModel)) {return false;}
      final BookmarkDataModel that = (BookmarkDataModel) aThat;
      if (this.type != that.type) {return false;}
      if (this.position != that.position) {return false;}
      if (this.programId != that.programId) {return false;}

      return this.timestamp == that.timestamp;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.type, this.position, this.programId, this.timestamp);} // hashCode
} // BookmarkDataModel
