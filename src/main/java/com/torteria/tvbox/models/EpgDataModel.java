/*
 * Holds one guide entry: its ids, time span, flags, live state, metadata and parts list in final
 * fields, plus a changeable favourite flag. The main constructor turns a negative channel id into
 * Long.MAX_VALUE and a null metadata into an empty ItemMetadataData. The parcel constructor reads
 * values back as written, in the exact order writeToParcel puts them down.
 */
package com.torteria.tvbox.models;

import compat.ParcelReadCompat;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.Objects;

public class
EpgDataModel
   implements DataModel, Parcelable
{
   public final long             id        ;
   public final long             channelId ;
   public final long             startTime ;
   public final long             endTime   ;
   public final long             flags     ;
   public final boolean          live      ;
   public final ItemMetadataData metadata  ;
   public final ArrayList        parts     ;

   /**
    * This is the only non-final field, so the favourite state can change after construction; it
    * takes part in equality and hashing.
    */
   public boolean      favorite  ;

   public EpgDataModel()
   {
      // Default entry: ids and times are -1, so channelId becomes Long.MAX_VALUE, metadata becomes
      // a new empty instance and parts stays null.
      this(-1, -1, -1, -1, Long.MIN_VALUE, false, null, false, null );
   } // EpgDataModel

   public EpgDataModel( final long id, final long channelId, final long startTime, final long endTime, final long flags, final boolean live,
                        final ItemMetadataData metadata, final boolean favorite, final ArrayList parts )
   {
      this.id        = id        ;
      this.channelId = channelId >= 0 ? channelId : Long.MAX_VALUE;
      this.startTime = startTime ;
      this.endTime   = endTime   ;
      this.flags     = flags     ;
      this.live      = live      ;
      this.metadata  = metadata == null ? new ItemMetadataData() : metadata;
      this.favorite  = favorite  ;
      this.parts     = parts     ;
   } // EpgDataModel

   public EpgDataModel( final EpgDataModel that )
   {
      // Metadata is copied through its own copy constructor, while the parts list reference is
      // passed on and so is shared with the source.
      this( that.id, that.channelId, that.startTime, that.endTime, that.flags, that.live, new ItemMetadataData( that.metadata ), that.favorite, that.parts  );
   } // EpgDataModel

   @Override
   public final long
   getRefId()
   {
      // The channel id fills the upper 32 bits and is ORed with the entry id: channel 2 and id 7
      // give 8589934599.
      return (this.channelId << 32 ) | this.id;
   } // getRefId

   @Override
   public boolean
   equals( final Object aThat )
   {
      if( null == aThat ) { return false; }
      if( !(aThat instanceof EpgDataModel ) ) { return false; }
      final EpgDataModel that = (EpgDataModel) aThat;
      if( this.id        != that.id        ) { return false; }
      if( this.channelId != that.channelId ) { return false; }
      if( this.startTime != that.startTime ) { return false; }
      if( this.endTime   != that.endTime   ) { return false; }
      if( this.flags     != that.flags     ) { return false; }
      if( this.live      != that.live      ) { return false; }

      if( !Objects.equals( this.metadata, that.metadata ) ) { return false; }

      if( this.favorite != that.favorite ) { return false; }
      if( !Objects.equals( this.parts, that.parts ) ) { return false; }

      return true;
   } // equals

   @Override
   public int
   hashCode()
   {
      // flags is compared in equals but not hashed, which still keeps equal objects at equal
      // hashes.
      return Objects.hash( this.id, this.channelId, this.startTime, this.endTime, this.live, this.metadata, this.favorite, this.parts );
   } // hashCode

   @Override
   public final String
   toString()
   {
      return "[Id: " + this.id + " | Metadata: " + this.metadata.toString() + "]";
   } // toString

   @Override
   public int
   describeContents() { return 0; } // describeContents

   @Override
   public void
   writeToParcel( final Parcel dest, final int flags )
   {
      dest.writeLong( this.id );
      dest.writeLong( this.channelId );
      dest.writeLong( this.startTime ) ;
      dest.writeLong( this.endTime   ) ;
      dest.writeLong( this.flags     ) ;
      dest.writeByte( (byte) (this.live ? 1 : 0) );
      // Metadata goes as a typed object and parts as a generic list; the parcel constructor below
      // reads them back in this same order.
      dest.writeTypedObject( this.metadata, 0 );
      dest.writeByte( (byte) (this.favorite ? 1 : 0) );
      dest.writeList( this.parts );
   } // writeToParcel

   public
   EpgDataModel( final Parcel aParcel )
   {
      this.id        = aParcel.readLong();
      this.channelId = aParcel.readLong();
      this.startTime = aParcel.readLong();
      this.endTime   = aParcel.readLong();
      this.flags     = aParcel.readLong();
      this.live      = aParcel.readByte() > 0;

      this.metadata = aParcel.readTypedObject( ItemMetadataData.CREATOR );

      this.favorite  = aParcel.readByte() > 0;

      this.parts = new ArrayList();
      // From API 33 the list is read through ParcelReadCompat, and on earlier versions through
      // Parcel.readList; both use WebViewDataModel's class loader to rebuild the elements.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) { ParcelReadCompat.readList( aParcel, this.parts, WebViewDataModel.class.getClassLoader() ); } // if
      else { aParcel.readList( this.parts, WebViewDataModel.class.getClassLoader() ); } // else
   } // EpgDataModel

   public static final Creator<EpgDataModel> CREATOR = new Creator<EpgDataModel>()
   {
      @Override
      public EpgDataModel  createFromParcel( final Parcel in ) { return new EpgDataModel( in ); } // createFromParcel

      @Override
      public EpgDataModel[] newArray( final int size ) { return new EpgDataModel[ size ]; } // newArray
   };
} // EpgDataModel
