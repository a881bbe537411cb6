/*
 * Wraps one activity's info for a given user and derives its component name, an integer key and
 * its display label once at construction; equality and hashing rest on key, info, component and
 * user.
 */
package com.torteria.tvbox.models;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
ActivityDataModel
   implements DataModel
{
   public final ActivityInfo info;
   public final UserHandle user;
   public final ComponentName component;
   public final PackageManager packageManager;
   public final String label;

   /**
    * The Integer.MAX_VALUE start value is always replaced by the component's hash in the
    * constructor.
    */
   public int key = Integer.MAX_VALUE;

   public ActivityDataModel( final ActivityInfo info, final UserHandle user, final PackageManager packageManager )
   {
      this.info = info;
      this.user = user;
      this.component = new ComponentName( info.packageName, info.name );
      this.key = this.component.hashCode();
      this.packageManager = packageManager;
      // The label is resolved once here through the package manager and kept as a plain string
      // from then on.
      this.label = info.loadLabel( packageManager ).toString();
   } // ActivityDataModel

   /**
    * The int key widens to long, so a negative component hash gives a negative reference id.
    */
   @Override
   public final long getRefId() { return key; } // getRefId

   @Override
   public final boolean
   equals( final Object aThat )
   {
      if( null == aThat ) { return false; }
      if( !(aThat instanceof ActivityDataModel) ) { return false; }
      final ActivityDataModel that = (ActivityDataModel) aThat;
      if( this.key != that.key ) { return false; }
      if( !Objects.equals( this.info, that.info ) ) { return false; }
      if( !Objects.equals( this.component, that.component ) ) { return false; }
      if( !Objects.equals( this.user, that.user ) ) { return false; }

      return true;
   } // equals

   @Override
   public final int hashCode() { return Objects.hash( this.key, this.info, this.component, this.user ); } // hashCode
} // ActivityDataModel
