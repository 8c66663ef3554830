/*
 * Serializable sign-up payload holding user identity fields plus a transaction id, a checksum and
 * an amount. Only the four identity fields carry explicit Gson names. amount starts at 0 and has a
 * getter but no setter, so through this class's methods it stays 0.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignUpRequest implements Serializable {

   @SerializedName("merchantUserId")
   private String merchantUserId;

   @SerializedName("mobileNumber")
   private String mobileNumber;

   @SerializedName("email")
   private String email;

   @SerializedName("shortName")
   private String shortName;

   private String transactionId;

   private String checksum;

   /**
    * A boxed Long set to 0L, so getAmount on a fresh instance returns 0 rather than null.
    */
   private Long amount = 0L;

   public Long getAmount() {
      return amount;
   }

   public String getChecksum() {
      return checksum;
   }

   public String getEmail() {
      return email;
   }

   public String getMerchantUserId() {
      return merchantUserId;
   }

   public String getMobileNumber() {
      return mobileNumber;
   }

   public String getShortName() {
      return shortName;
   }

   public String getTransactionId() {
      return transactionId;
   }

   public void setChecksum(String checksum) {
      this.checksum = checksum;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setMerchantUserId(String merchantUserId) {
      this.merchantUserId = merchantUserId;
   }

   public void setMobileNumber(String mobileNumber) {
      this.mobileNumber = mobileNumber;
   }

   public void setShortName(String shortName) {
      this.shortName = shortName;
   }

   public void setTransactionId(String transactionId) {
      this.transactionId = transactionId;
   }

   /**
    * Prints transactionId and amount first, then the user fields, then the checksum; null Strings
    * appear as 'null'.
    */
   @Override
   public String toString() {
      return "SignUpRequest{" +
              "transactionId='" + transactionId + '\'' +
              ", amount=" + amount +
              ", merchantUserId='" + merchantUserId + '\'' +
              ", mobileNumber='" + mobileNumber + '\'' +
              ", email='" + email + '\'' +
              ", shortName='" + shortName + '\'' +
              ", checksum='" + checksum + '\'' +
              '}';
   }
}
