/*
 * Mutable bean carrying a mailbox id, a transaction id and a first-time-user flag; it has only a
 * no-argument constructor, so each field must be set through its setter.
 */
package com.valdano.android.sdk.base.models;

public class MobileVerificationRequest {

   private String mailboxId;
   private String txnId;
   /**
    * Stays false until setFirstTimeUser is called.
    */
   private boolean firstTimeUser;

   public MobileVerificationRequest() {
   }

   public String getMailboxId() {
      return mailboxId;
   }

   public String getTxnId() {
      return txnId;
   }

   public boolean isFirstTimeUser() {
      return firstTimeUser;
   }

   public void setFirstTimeUser(boolean firstTimeUser) {
      this.firstTimeUser = firstTimeUser;
   }

   public void setMailboxId(String mailboxId) {
      this.mailboxId = mailboxId;
   }

   public void setTxnId(String txnId) {
      this.txnId = txnId;
   }
}
