/*
 * Describes a genre with a fixed id, name and description, and a changeable visibility, sort order
 * and item count; every constructor turns null texts into empty strings.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
GenreDataModel
   implements DataModel
{
   public final long   id;
   public final String name;
   public final String description;

   public boolean visible   = false;
   public int     sortOrder = 0;
   public int     count     = 0;

   public GenreDataModel( final long id, final String name, final String description, final boolean visible, final int sortOrder, final int count )
   {
      this.id          = id;
      this.name        = null == name ? "" : name;
      this.description = null == description ? "" : description;
      this.visible     = visible;
      this.sortOrder   = sortOrder;
      this.count       = count;
   } // GenreDataModel

   /**
    * Short form that takes sortOrder first, leaving the description empty and visible false: (3,
    * 10, "Drama", 5) gives id 10, sort order 3 and count 5.
    */
   public GenreDataModel( final int sortOrder, final long id, final String name, final int count )
   {
      this( id, name, null, false, sortOrder, count );
   } // GenreDataModel

   public GenreDataModel( final GenreDataModel that )
   {
      // Re-enters the main constructor; the source's strings are already non-null, so they pass
      // through unchanged.
      this( that.id, that.name, that.description, that.visible, that.sortOrder, that.count );
   } // GenreDataModel

   @Override
   public final long getRefId() { return this.id; } // getRefId


   @Override
   public final boolean
   equals( final Object aThat )
   {
      // count is left out of both equals and hashCode, so genres that differ only in their count
      // are equal.
      if (null == aThat) return false;
      if (!(aThat instanceof GenreDataModel)) return false;
      final GenreDataModel that = (GenreDataModel) aThat;
      if (this.id != that.id) {return false;}
      if (!Objects.equals(this.name, that.name)) {return false;}
      if (!Objects.equals(this.description, that.description)) {return false;}
      if (this.visible != that.visible) {return false;}
      return this.sortOrder == that.sortOrder;
   } // equals

   @Override
   public final int
   hashCode()
   {
      return Objects.hash( this.id, this.name, this.description, this.visible, this.sortOrder );
   } // hashCode
} // GenreDataModel
