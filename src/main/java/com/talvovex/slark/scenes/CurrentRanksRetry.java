/*
 * Retry action for the current ranks tab: re-sends the request into its owner's table.
 */
package com.talvovex.slark.scenes;

class CurrentRanksRetry implements Runnable {
    final CurrentRanksCallback owner;

    CurrentRanksRetry(CurrentRanksCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scene.showCurrentRanks(owner.table);
    }
}
