/*
 * Retry action for the previous ranks tab: re-sends the request into its owner's table.
 */
package com.talvovex.slark.scenes;

class PreviousRanksRetry implements Runnable {
    final PreviousRanksCallback owner;

    PreviousRanksRetry(PreviousRanksCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scene.showPreviousRanks(owner.table);
    }
}
