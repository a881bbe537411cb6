/*
 * Holds a colour as four separate integer channels and carries it across a parcel; the channels
 * are stored as given, with no range check, and all four decide equality.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class
ColorData
   implements Parcelable
{
   public int alpha = 0;
   public int red   = 0;
   public int green = 0;
   public int blue  = 0;

   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (this == aThat) { return true; }
      // Uses getClass() rather than instanceof, so an instance of a subclass never equals a plain
      // ColorData.
      if (aThat == null || getClass() != aThat.getClass()) { return false; }
      final ColorData that = (ColorData) aThat;
      if (this.alpha != that.alpha) { return false; }
      if (this.red != that.red) { return false; }
      if (this.green != that.green) { return false; }

      return this.blue == that.blue;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.alpha, this.red, this.green, this.blue);} // hashCode

   @Override
   public final int describeContents() {return 0;} // describeContents

   @Override
   public final void writeToParcel( final Parcel dest, final int flags )
   {
      // The write order alpha, red, green, blue must match the reads in createFromParcel, because
      // the parcel holds no field names.
      dest.writeInt( this.alpha );
      dest.writeInt( this.red   );
      dest.writeInt( this.green );
      dest.writeInt( this.blue  );
   } // writeToParcel

   public static final Parcelable.Creator<ColorData> CREATOR = new Parcelable.Creator<ColorData>()
   {
      @Override
      public ColorData createFromParcel( Parcel source )
      {
         // Starts from the default instance and overwrites each channel from the parcel in write
         // order.
         ColorData result = new ColorData();

         result.alpha =  source.readInt();
         result.red   =  source.readInt();
         result.green =  source.readInt();
         result.blue  =  source.readInt();

         return result;
      } // createFromParcel

      @Override
      public ColorData[] newArray( int size ) { return new ColorData[ size ]; } // newArray
   };
} // ColorData
