package com.valvavo.lib.useronboarding.cardstackview;

/** What the card stack reports to its host. */
public interface CardStackListener {
    /** The top card is being dragged towards direction; ratio is 0 (in place) to 1 (threshold). */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the stack towards direction; the top position has moved on. */
    void onCardSwiped(Direction direction);

    /** The last swiped card came back on top. */
    void onCardRewound();

    /** A drag ended short of the threshold and the card went back. */
    void onCardCanceled();
}
