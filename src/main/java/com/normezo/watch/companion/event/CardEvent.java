package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the state of one of the main screen's cards changes: the card's name (e.g.
 * "everest_help") and its new state.
 */
public class CardEvent {
    public final String card;
    public final int state;

    public CardEvent(String card, int state) {
        this.card = card;
        this.state = state;
    }

    @Override
    public String toString() {
        return "CardEvent{" + card + ", " + state + "}";
    }
}
