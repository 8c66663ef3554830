/*
 * Holds three TextGroup message sets for bank name, branch name and code, each starting empty,
 * plus the inherited TextField text. It exposes only setters.
 */
package com.valvavo.android.model.response.messages;

public class BankDetails2 extends TextField {
    private String codeText;
    private TextGroup bankName = new TextGroup();
    private TextGroup branchName = new TextGroup();
    private TextGroup code = new TextGroup();

    public void setCode(TextGroup code) {
        this.code = code;
    }

    public void setBranchName(TextGroup branchName) {
        this.branchName = branchName;
    }

    public void setBankName(TextGroup bankName) {
        this.bankName = bankName;
    }

    /**
     * A String argument selects this overload and goes to codeText; a TextGroup argument replaces
     * the code group instead.
     */
    public void setCode(String text) {
        this.codeText = text;
    }
}
