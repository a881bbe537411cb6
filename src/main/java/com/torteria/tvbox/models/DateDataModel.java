/*
 * Describes a date as an integer delta plus an absolute flag; both fields decide equality and
 * hashing.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class DateDataModel
   implements DataModel
{
   public boolean absolute = false;
   public int     delta    = 0;

   public DateDataModel() {} // DateDataModel

   public DateDataModel( final int delta, final boolean absolute )
   {
      this.delta    = delta;
      this.absolute = absolute;
   } // DateDataModel

   /**
    * Only delta feeds the reference id, shifted into the upper 32 bits, so models differing only
    * in absolute share one id: delta 2 gives 8589934592.
    */
   @Override
   public final long getRefId() { return (long) this.delta << 32; } // getRefId

   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (null == aThat) {return false;}
      if (!(aThat instanceof DateDataModel)) {return false;}
      final DateDataModel that = (DateDataModel) aThat;
      if (this.delta != that.delta) {return false;}

      return this.absolute == that.absolute;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.delta, this.absolute);} // hashCode

   /**
    * The text leaves out the absolute flag.
    */
   @Override
   public final String toString() { return "Delta: " + Integer.toString( this.delta ); } // toString
} // DateDataModel
