/*
 * Holds one avatar choice, made of its id, its image URL and whether it is the current one; every
 * constructor turns a negative id into Integer.MAX_VALUE and a null URL into an empty string.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
AvatarDataModel
   implements DataModel
{
   public int     id      = Integer.MAX_VALUE;
   public String  url     = "";
   public boolean current = false;

   public AvatarDataModel()
   {
      // Delegates with null and MAX_VALUE, giving an empty URL, id Integer.MAX_VALUE and current
      // false.
      this( null, Integer.MAX_VALUE, false );
   } // AvatarDataModel

   public AvatarDataModel( final String url, final int id, final boolean current )
   {
      this.id      = id      < 0 ? Integer.MAX_VALUE : id;
      this.url     = url     == null ? "" : url;
      this.current = current;
   } // AvatarDataModel

   public AvatarDataModel( final AvatarDataModel that )
   {
      // Goes through the normalising constructor, so copying an object whose public fields were
      // later set to a negative id or a null URL yields a normalised copy.
      this( that.url, that.id, that.current );
   } // AvatarDataModel

   @Override
   public final long getRefId() { return this.id; } // getRefId

   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (null == aThat) { return false; }
      if (!(aThat instanceof AvatarDataModel)) { return false; }
      final AvatarDataModel that = (AvatarDataModel) aThat;
      if (this.id != that.id) { return false; }
      if (this.current != that.current) { return false; }
      if (!Objects.equals(this.url, that.url)) { return false; }

      return true;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.id, this.url, this.current);} // hashCode

   @Override
   public final String
   toString()
   {
      return "[Id: " + Integer.toString( this.id ) + "] [URL: " + (this.url == null ? "-" : this.url) + "]";
   } // toString
} // AvatarDataModel
