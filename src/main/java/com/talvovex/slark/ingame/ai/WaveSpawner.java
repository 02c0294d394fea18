/*
 * Spawns units on a schedule by turning each due wave into one GenerateUnitTCmd per unit name,
 * sent to the TurnCommandExecutor with the current interval. Elapsed time and the nextWave cursor
 * track progress through the waves. Once the cursor passes the last wave, both reset and cycles
 * grows, so later passes use each wave's loopTime instead of its time.
 */
package com.talvovex.slark.ingame.ai;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.TurnCommandExecutor;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.turncommands.model.GenerateUnitTCmd;

public class WaveSpawner implements AiBehavior {
    
    private final TurnCommandExecutor commands;
    
    private final Side side;
    
    private final DynamicIndex.UnitWave[] waves;
    
    private final SimpleSecureFloat elapsed;
    
    private final SimpleSecureFloat interval;
    
    private final SimpleSecureInt nextWave;
    
    private final SimpleSecureInt cycles;
    
    public WaveSpawner(
            TurnCommandExecutor commands, Side side, float interval, DynamicIndex.UnitWave[] waves) {
        this.elapsed = new SimpleSecureFloat(0);
        this.interval = new SimpleSecureFloat(0); 
        this.commands = commands;
        this.side = side;
        this.interval.store(interval);
        this.waves = waves;
        this.elapsed.store(0);
        this.nextWave = new SimpleSecureInt(0);
        this.cycles = new SimpleSecureInt(0);
    }
    
    /**
     * Takes effect for commands issued from the next update on.
     */
    public void setInterval(float interval) {
        this.interval.store(interval);
    }
    
    @Override
    public void update(float delta) {
        this.elapsed.store(this.elapsed.reveal() + delta);
        // The first pass uses each wave's time, later passes only repeat waves with a loop time
        if (cycles.reveal() <= 0) {
            for(int i = this.nextWave.reveal(), n = this.waves.length; i < n; ++i) {
                DynamicIndex.UnitWave wave = this.waves[i];
                if (this.elapsed.reveal() >= wave.time) {
                    for(String unit: wave.units) {
                        this.commands.handleCommand(GenerateUnitTCmd.create(this.side, unit, this.interval.reveal()));
                    }
                    // The cursor moves to one past the latest wave that fired in this call.
                    this.nextWave.store(i + 1);
                }
            }
        } else {
            for(int i = this.nextWave.reveal(), n = this.waves.length; i < n; ++i) {
                DynamicIndex.UnitWave wave = this.waves[i];
                if (wave.loopTime > 0 && this.elapsed.reveal() >= wave.loopTime) {
                    for(String unit: wave.units) {
                        this.commands.handleCommand(GenerateUnitTCmd.create(this.side, unit, this.interval.reveal()));
                    }
                    this.nextWave.store(i + 1);
                } else if (wave.loopTime <= 0 && this.nextWave.reveal() == i) {
                    this.nextWave.store(i + 1);
                }
            }
        }

        // Leftover time is dropped on reset; with an empty wave array the reset happens on every
        // update.
        if (this.nextWave.reveal() >= waves.length) {
            this.nextWave.store(0);
            this.elapsed.store(0f);
            this.cycles.store(this.cycles.reveal() + 1);
        }
    }
    
}
