package com.taltavia.type;

public enum SubscriptionState {
    /**
     * Start of the subscription
     */
    START,

    /**
     * Start of a package upgrade when the user is already subscribed
     */
    UPGRADE,

    /**
     * Package downgrade when user is subscribed
     */
    DOWNGRADE;

    /**
     * Lowercase names are what callers receive when the state is turned into a string; changing
     * them changes that text.
     */
    @Override
    public String toString()
    {
        String eventType;
        switch (this)
        {
            case START:
                eventType = "start";
                break;
            case UPGRADE:
                eventType = "upgrade";
                break;
            case DOWNGRADE:
                eventType = "downgrade";
                break;
            // Not reached with the three current constants; a constant added later falls back to
            // its declared name.
            default:
                eventType = super.toString();
        }
        return eventType;
    }
}
