/*
 * Groups payment data from a response: a nested installments map of boolean flags per key, and two
 * lists of BankDetails for banks and cards. The lists start empty, while installments starts null
 * and has no setter, so callers of getInstallments must handle null.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentOptions {
    private HashMap<String, HashMap<String, Boolean>> installments = null;
    private ArrayList<BankDetails> banks = new ArrayList();
    private ArrayList<BankDetails> cards = new ArrayList();


    public ArrayList<BankDetails> getBanks() {
        return banks;
    }

    public void setBanks(ArrayList<BankDetails> banks) {
        this.banks = banks;
    }

    public ArrayList<BankDetails> getCards() {
        return cards;
    }

    public void setCards(ArrayList<BankDetails> cards) {
        this.cards = cards;
    }

    public HashMap<String, HashMap<String, Boolean>> getInstallments() {
        return installments;
    }

    /** The popular banks: the parser keeps them as the cards (the banks shown as cards on top). */
    public ArrayList<BankDetails> getPopularBanks() {
        // Returns the same list object as getCards, so a change made through one is seen through
        // the other.
        return cards;
    }
}
