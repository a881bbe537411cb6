package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
DeviceAuthDataModel
   implements DataModel
{
   public String code  = "";
   public String webAddress    = "";
   public String qrCodeContent = "";
   public int    expiresInSec = 0;

   /**
    * Always overwritten by the constructor from code.
    */
   public long  key = 0x7fffffff;

   public DeviceAuthDataModel()
   {
      this(null, null, null, 0);
   } // DeviceAuthDataModel

   public DeviceAuthDataModel( final String code, final String webAddress, final String qrCodeContent, final int expiresInSec )
   {
      this.code  = null == code  ? "" : code;
      this.webAddress    = null == webAddress    ? "" : webAddress;
      this.qrCodeContent = null == qrCodeContent ? "" : qrCodeContent;
      // expiresInSec never goes below 40. Example: 6 gives 40, and 64 stays 64.
      this.expiresInSec = expiresInSec < 40 ? 40 : expiresInSec;

      this.key = this.code.hashCode();
   } // DeviceAuthDataModel

   @Override
   public final long getRefId() { return this.key; } // getRefId

   /**
    * expiresInSec is not compared or hashed, so models that differ only in it are equal.
    */
   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (null == aThat) { return false; }
      if (!(aThat instanceof DeviceAuthDataModel)) { return false; }
      final DeviceAuthDataModel that = (DeviceAuthDataModel) aThat;
      if (this.key != that.key) { return false; }
      if (!Objects.equals(this.code, that.code)) { return false; }
      if (!Objects.equals(this.webAddress, that.webAddress)) { return false; }
      if (!Objects.equals(this.qrCodeContent, that.qrCodeContent)) { return false; }

      return true;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.key, this.code, this.webAddress, this.qrCodeContent);} // hashCode
} // DeviceAuthDataModel
