/*
 * Describes one TV or radio channel and carries it across a parcel: its numbering, names, sort
 * data, subscription and enable state, stream and DRM addresses, tags and two lists of alternative
 * names. The main constructor normalises its input, and both the default and copy constructors
 * pass through it. The int constructor together with CREATOR rebuilds an instance from a parcel
 * without normalising it. LcnComparator orders channels by lcn.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class
ChannelDataModel
   implements DataModel, Parcelable
{
   public enum ChannelTypes { CHANNEL_TV, CHANNEL_RADIO } // ChannelTypes

   public long         id          = Long.MAX_VALUE;
   public int          lcn         = 0;
   public String       name        = null;
   public String       sortName    = null;
   public int          priority    = -1;
   public long         index       = 0;
   public long         lastUpdate  = Long.MAX_VALUE;
   /**
    * tags, primaryNames and secondaryNames are raw lists; the parcel code treats the two name
    * lists as string lists, and pickFirst casts their entries to String.
    */
   public List         tags        = null;
   public boolean      subscribed      = false;
   public boolean      enabled     = true;
   public ChannelTypes channelType = ChannelTypes.CHANNEL_TV;

   public String       liveUrl     = null;
   public String       catchupUrl   = null;
   public String       timeshiftUrl       = null;
   public String       drmUrl   = null;
   public String       sourceId    = null;
   public String       secondaryDrmUrl = null;
   public List         primaryNames   = null;
   public List         secondaryNames = null;

   public boolean archived = false;

   public
   ChannelDataModel()
   {
      // Default channel: lcn Integer.MAX_VALUE, name "???", TV type and enabled, with every null
      // string or list replaced by an empty one in the main constructor.
      this(
         Long.MAX_VALUE,
         Integer.MAX_VALUE,
         "???",
         null,
         -1,
         0,
         Long.MAX_VALUE,
         null,
         false,
         true,
         ChannelTypes.CHANNEL_TV,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         false
      );
   } // ChannelDataModel

   public
   ChannelDataModel( final long    id,
                     final int     lcn,
                     final String  name,
                     final String  sortName,
                     final int     priority,
                     final long    index,
                     final long    lastUpdate,
                     final List    tags,
                     final boolean subscribed,
                     final boolean enabled,
                     final ChannelTypes channelType,
                     final String  liveUrl,
                     final String  catchupUrl,
                     final String  timeshiftUrl,
                     final String  drmUrl,
                     final String  sourceId,
                     final String  secondaryDrmUrl,
                     final List    primaryNames,
                     final List    secondaryNames,
                     final boolean archived )
   {
      // A negative id becomes Long.MAX_VALUE, and a negative lcn or index becomes 0.
      this.id          = id        <  0 ? Long.MAX_VALUE : id;
      this.lcn         = lcn       <  0 ? 0 : lcn;
      this.name        = name      == null ? "" : name;
      this.sortName    = sortName  == null ? "" : sortName;
      // priority is clamped to the range -1 to 99: 150 gives 99, -5 gives -1 and 42 stays 42.
      this.priority    = priority  < -1 ? -1 : (priority > 99 ? 99 : priority );
      this.index       = index     <  0 ? 0 : index;
      // lastUpdate and channelType are kept unchanged; channelType must be non-null before
      // writeToParcel, which calls ordinal() on it.
      this.lastUpdate  = lastUpdate;
      // A null list becomes a fresh empty ArrayList, while a non-null list is kept by reference.
      this.tags        = tags == null ? new ArrayList() :tags;
      this.subscribed      = subscribed;
      this.enabled     = enabled;
      this.channelType = channelType;

      this.liveUrl   = liveUrl   == null ? "" : liveUrl;
      this.catchupUrl = catchupUrl == null ? "" : catchupUrl;
      this.timeshiftUrl     = timeshiftUrl     == null ? "" : timeshiftUrl;

      this.drmUrl   = drmUrl   == null ? "" : drmUrl;
      this.sourceId    = sourceId   == null ? "" : sourceId;
      this.secondaryDrmUrl = secondaryDrmUrl == null ? "" : secondaryDrmUrl;

      this.primaryNames   = primaryNames   == null ? new ArrayList() : primaryNames;
      this.secondaryNames = secondaryNames == null ? new ArrayList() : secondaryNames;

      this.archived = archived;
   } // ChannelDataModel

   public
   ChannelDataModel( final ChannelDataModel that )
   {
      // The source's list references are passed on, so the copy shares tags and both name lists
      // with the source.
      this(
         that.id,
         that.lcn,
         that.name,
         that.sortName,
         that.priority,
         that.index,
         that.lastUpdate,
         that.tags,
         that.subscribed,
         that.enabled,
         that.channelType,
         that.liveUrl,
         that.catchupUrl,
         that.timeshiftUrl,
         that.drmUrl,
         that.sourceId,
         that.secondaryDrmUrl,
         that.primaryNames,
         that.secondaryNames,
         that.archived
       );
   } // ChannelDataModel

   // Leaves every field at its initial value; used when reading from a parcel.
   public
   ChannelDataModel( final int unused ) {} // ChannelDataModel

   @Override
   public final long
   getRefId() { return this.id; } // getRefId

   /**
    * Returns the first entry of the preferred list (primary unless primaryFirst is false), else
    * the first entry of the other list, else null. Both lists must be non-null, which the main
    * constructor and the parcel reader ensure. Example: with primary empty, secondary ["A", "B"]
    * and primaryFirst true, the result is "A".
    */
   public final String
   pickFirst( final boolean    primaryFirst )
   {
      List tmpPrimary   = this.primaryNames;
      List tmpSecondary = this.secondaryNames;

      if( !primaryFirst )
      {
         tmpPrimary   = this.secondaryNames;
         tmpSecondary = this.primaryNames;
      } // if

      if( !tmpPrimary.isEmpty() ) { return (String) tmpPrimary.get( 0 ); } // if

      if( !tmpSecondary.isEmpty() ) { return (String) tmpSecondary.get( 0 ); } // if

      return null;
   } // pickFirst

   /**
    * lcn, primaryNames and secondaryNames take no part in equality or in hashCode, so channels
    * that differ only in these are equal.
    */
   @Override
   public boolean
   equals( final Object aThat )
   {
      if( null == aThat ) { return false; }
      if( !(aThat instanceof ChannelDataModel) ) { return false; }
      final ChannelDataModel that = (ChannelDataModel) aThat;
      if(   this.id         != that.id          ) { return false; }
      if( !Objects.equals( this.name, that.name ) ) { return false; }
      if( !Objects.equals( this.sortName, that.sortName ) ) { return false; }
      if(   this.priority   != that.priority    ) { return false; }
      if(   this.index      != that.index       ) { return false; }
      if(   this.lastUpdate != that.lastUpdate  ) { return false; }
      if( !Objects.equals( this.tags, that.tags ) ) { return false; }
      if(   this.subscribed     != that.subscribed      ) { return false; }
      if(   this.enabled    != that.enabled     ) { return false; }
      if(   this.channelType != that.channelType ) { return false; }

      if( !Objects.equals( this.liveUrl, that.liveUrl ) ) { return false; }
      if( !Objects.equals( this.catchupUrl, that.catchupUrl ) ) { return false; }
      if( !Objects.equals( this.timeshiftUrl, that.timeshiftUrl ) ) { return false; }

      if( !Objects.equals( this.drmUrl, that.drmUrl ) ) { return false; }
      if( !Objects.equals( this.sourceId, that.sourceId ) ) { return false; }
      if( !Objects.equals( this.secondaryDrmUrl, that.secondaryDrmUrl ) ) { return false; }

      if( !Objects.equals( this.archived, that.archived ) ) { return false; }

      return true;
   } // equals

   @Override
   public int
   hashCode()
   {
      return Objects.hash( this.id,
                           this.name, this.sortName, this.priority, this.index,
                           this.lastUpdate, this.tags, this.subscribed, this.enabled, this.channelType,
                           this.liveUrl, this.catchupUrl, this.timeshiftUrl,
                           this.drmUrl, this.sourceId, this.secondaryDrmUrl, this.archived );
   } // hashCode

   @Override
   public final int
   describeContents() { return 0; } // describeContents

   @Override
   public final void
   writeToParcel( final Parcel dest, final int flags )
   {
      // This field order is the parcel format: createFromParcel reads in exactly this sequence, so
      // adding or moving a field means changing both places.
      dest.writeLong( this.id );
      dest.writeInt( this.lcn );
      dest.writeString( this.name );
      dest.writeString( this.sortName );
      dest.writeInt( this.priority );
      dest.writeLong( this.index );
      dest.writeLong( this.lastUpdate );
      // Each boolean goes as one byte, 1 or 0; the reader treats any positive byte as true.
      dest.writeByte( (byte)(this.subscribed ? 1: 0) );
      dest.writeByte( (byte)(this.enabled ? 1: 0) );
      // The enum travels as its ordinal and is looked up in values() when read, so writer and
      // reader need the same constant order.
      dest.writeInt( this.channelType.ordinal() );

      dest.writeString( this.liveUrl );
      dest.writeString( this.catchupUrl );
      dest.writeString( this.timeshiftUrl );

      dest.writeString( this.drmUrl );
      dest.writeString( this.sourceId );
      dest.writeString( this.secondaryDrmUrl );

      // tags goes as a generic list and the name lists as string lists, matching the readList and
      // readStringList calls on the reading side.
      dest.writeList( this.tags );
      dest.writeStringList( this.primaryNames );
      dest.writeStringList( this.secondaryNames );

      dest.writeByte( (byte) (this.archived ? 1 : 0) );
   } // writeToParcel

   public static final Creator<ChannelDataModel> CREATOR = new Creator< ChannelDataModel >()
   {
      @Override
      public ChannelDataModel  createFromParcel( final Parcel in )
      {
         // Starts from the field initialisers alone, skipping the constructor's clamping; every
         // field is overwritten below with the values exactly as written.
         final ChannelDataModel result = new ChannelDataModel( 0 );

         result.id          = in.readLong();
         result.lcn         = in.readInt();
         result.name        = in.readString();
         result.sortName    = in.readString();
         result.priority    = in.readInt();
         result.index       = in.readLong();
         result.lastUpdate  = in.readLong();
         result.subscribed      = in.readByte() > 0;
         result.enabled     = in.readByte() > 0;
         // An ordinal outside the values() array throws ArrayIndexOutOfBoundsException.
         result.channelType = ChannelTypes.values()[ in.readInt() ];

         result.liveUrl   = in.readString();
         result.catchupUrl = in.readString();
         result.timeshiftUrl     = in.readString();

         result.drmUrl   = in.readString();
         result.sourceId    = in.readString();
         result.secondaryDrmUrl = in.readString();

         // Each list is read into a new ArrayList, and the elements of tags are resolved with this
         // class's class loader.
         result.tags = new ArrayList();
         in.readList( result.tags, ChannelDataModel.class.getClassLoader() );

         result.primaryNames = new ArrayList();
         in.readStringList( result.primaryNames );
         result.secondaryNames = new ArrayList();
         in.readStringList( result.secondaryNames );

         result.archived = in.readByte() > 0;

         return result;
      } // createFromParcel

      @Override
      public ChannelDataModel[] newArray( final int size ) { return new ChannelDataModel[ size ]; } // newArray
   };

   /**
    * Orders channels by ascending lcn, placing null channels before any non-null one and treating
    * two nulls as equal. Example: lcn 5 against lcn 12 gives a negative result.
    */
   public static class LcnComparator
      implements Comparator< ChannelDataModel >
   {
      @Override
      public final int
      compare( final ChannelDataModel leftSide, final ChannelDataModel rightSide )
      {
         if( null == leftSide  ) { return null == rightSide ? 0 : -1; } // if
         if( null == rightSide )   return 1;

         return Long.compare( leftSide.lcn, rightSide.lcn );
      } // compare
   } // LcnComparator
} // ChannelDataModel
