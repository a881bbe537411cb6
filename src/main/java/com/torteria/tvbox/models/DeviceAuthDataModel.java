package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class
DeviceAuthDataModel
   implements DataModel
{
   public String deviceId  = "";
   public String secret    = "";
   public String challenge = "";
   public int    codeLength = 0;

   /**
    * Always overwritten by the constructor from deviceId.
    */
   public long  key = 0x7fffffff;

   public DeviceAuthDataModel()
   {
      this(null, null, null, 0);
   } // DeviceAuthDataModel

   public DeviceAuthDataModel( final String deviceId, final String secret, final String challenge, final int codeLength )
   {
      this.deviceId  = null == deviceId  ? "" : deviceId;
      this.secret    = null == secret    ? "" : secret;
      this.challenge = null == challenge ? "" : challenge;
      // codeLength never goes below 40. Example: 6 gives 40, and 64 stays 64.
      this.codeLength = codeLength < 40 ? 40 : codeLength;

      this.key = this.deviceId.hashCode();
   } // DeviceAuthDataModel

   @Override
   public final long getRefId() { return this.key; } // getRefId

   /**
    * codeLength is not compared or hashed, so models that differ only in it are equal.
    */
   @Override
   public final boolean
   equals( final Object aThat )
   {
      if (null == aThat) { return false; }
      if (!(aThat instanceof DeviceAuthDataModel)) { return false; }
      final DeviceAuthDataModel that = (DeviceAuthDataModel) aThat;
      if (this.key != that.key) { return false; }
      if (!Objects.equals(this.deviceId, that.deviceId)) { return false; }
      if (!Objects.equals(this.secret, that.secret)) { return false; }
      if (!Objects.equals(this.challenge, that.challenge)) { return false; }

      return true;
   } // equals

   @Override
   public final int hashCode() {return Objects.hash(this.key, this.deviceId, this.secret, this.challenge);} // hashCode
} // DeviceAuthDataModel
