/*
 * Mutable holder for a hint and a button label; both fields are package-private and stay null
 * until their setters are called.
 */
package com.valdano.android.sdk.base.models;

public class RegisterTextInfo {

   String hint;
   String buttonText;

   public String getButtonText() {
      return buttonText;
   }

   public String getHint() {
      return hint;
   }

   public void setButtonText(String buttonText) {
      this.buttonText = buttonText;
   }

   public void setHint(String hint) {
      this.hint = hint;
   }
}
