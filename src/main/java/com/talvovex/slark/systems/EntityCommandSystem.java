/*
 * Runs time-delayed commands queued on entities. Each frame, every command's delay counts down,
 * and once it reaches zero applyCommand handles it by its runtime type. The command is then freed
 * and dropped from the queue. Commands can edit components of this entity or another, start shake
 * or flash effects on the background renderer, or arm captureCountdown. end() ticks that countdown
 * after every entity has been processed and, at zero, schedules a screen capture. The pixels are
 * read in a posted runnable, and the PNG is written on the executor.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.PixmapUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.entitycommands.AddComponentCommand;
import com.talvovex.slark.entitycommands.CodeCommand;
import com.talvovex.slark.entitycommands.DeleteEntityCommand;
import com.talvovex.slark.entitycommands.DisposeComponentCommand;
import com.talvovex.slark.entitycommands.DurationCommand;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.entitycommands.EntityComponentCommand;
import com.talvovex.slark.entitycommands.PositionCommand;
import com.talvovex.slark.entitycommands.PropertiesCommand;
import com.talvovex.slark.entitycommands.ReleaseComponentCommand;
import com.talvovex.slark.entitycommands.SequenceCommand;
import com.talvovex.slark.entitycommands.StateChangeCommand;
import com.talvovex.slark.entitycommands.TransformCommand;
import com.talvovex.slark.entitycommands.WaitCommand;
import com.talvovex.slark.ingame.BackgroundRenderer;

import java.util.Iterator;

public class EntityCommandSystem extends EntityProcessingSystem {

    private static final int NO_VALUE = -1;

    // ---------------------------------------
    // State Variables
    // ---------------------------------------

    @Mapper private ComponentMapper<CommandQueue> commandsMapper;
    @Mapper private ComponentMapper<Transform> spatialMapper;
    @Mapper private ComponentMapper<Scale> speedMapper;
    @Mapper private ComponentMapper<Visual> compositeMapper;
    @Mapper private ComponentMapper<CommandSequence> stateMapper;
    @Mapper private ComponentMapper<Health> healthMapper;
    @Mapper private ComponentMapper<Combatant> unitMapper;
    @Mapper private ComponentMapper<CooldownComponent> passiveForceMapper;

    private BackgroundRenderer gameWorld;

    /**
     * A value of -1 means no capture is pending; any other value is seconds left until the
     * capture.
     */
    private float captureCountdown;

    public EntityCommandSystem(BackgroundRenderer gameWorld) {
        super(Aspect.getAspectForAll(CommandQueue.class));

        this.gameWorld = gameWorld;

        captureCountdown = -1;
    }

    // ---------------------------------------
    // Methods
    // ---------------------------------------

    protected void applyCommand(Entity entity, EntityCommand command) {
        if (command instanceof DurationCommand) {
            DurationCommand durationCommand = (DurationCommand) command;
            Scale speedComp = speedMapper.get(entity);
            // The stored value is the command amount scaled by the entity's current scale; for
            // example 2 with scale 1.5 stores 3.
            speedComp.x.store(durationCommand.amount * speedComp.scale.reveal());

        } else if (command instanceof StateChangeCommand) {
            StateChangeCommand stateChangeCommand = (StateChangeCommand) command;
            Visual visual = compositeMapper.get(entity);

            // An immediate state change stops every clip instead of playing the keyed one.
            if(!stateChangeCommand.immediate) {
                visual.playWith(stateChangeCommand.key, stateChangeCommand.time, stateChangeCommand.mode);

            } else {
                visual.stopAll();
            }

        } else if (command instanceof SequenceCommand) {
            SequenceCommand sequenceCommand = (SequenceCommand) command;
            CommandSequence stateComponent = stateMapper.get(entity);
            stateComponent.configure(sequenceCommand.name, sequenceCommand.duration, sequenceCommand.children, sequenceCommand.childCount);

        } else if (command instanceof EntityComponentCommand) {
            EntityComponentCommand entitycommandlinkCommand = (EntityComponentCommand) command;

            // Check if target still alive
            if (entitycommandlinkCommand.entity == null || !entitycommandlinkCommand.entity.isActive()) {
                // Not alive any more, release the pooled object
                if (entitycommandlinkCommand.component != null) {
                    entitycommandlinkCommand.component.free();
                }

            } else {
                Health health = healthMapper.getSafe(entitycommandlinkCommand.entity);
                if(health != null)
                    health.addHit(entitycommandlinkCommand.component);

            }

        } else if (command instanceof DeleteEntityCommand) {
            DeleteEntityCommand dc = (DeleteEntityCommand) command;
            Transform p = spatialMapper.get(entity);
            Entity e = dc.entity;
            Transform c = spatialMapper.get(e);

            if (dc.valueOne != null) {
                // When the source's facing differs from the command's enabled value, the X offset
                // is negated on the command itself. For example, a source at x 50, flipped true,
                // with enabled false and valueOne 10, places the target at 40.
                if (dc.enabled != null && p.flipped != dc.enabled) {
                    dc.valueOne *= -1;
                }
                c.posX.store(p.posX.reveal() + dc.valueOne);
            }

            if (dc.valueTwo != null)
                c.posY.store(p.posY.reveal() + dc.valueTwo);

            // The same facing mismatch also toggles the target's flipped state, so the target ends
            // up facing the other way.
            if (dc.enabled != null && p.flipped != dc.enabled) {
                c.flipped ^= true;
            }

            e.enable();
            // artemis-odb applies enable() only together with an entity edit.
            e.edit();

        } else if (command instanceof PropertiesCommand) {
            PropertiesCommand c = (PropertiesCommand) command;
            Transform p = spatialMapper.get(entity);
            // Each field is written only when the command sets it, and null fields leave the
            // Transform unchanged.
            if (c.valueA != null)
                p.posX.store(c.valueA);
            if (c.valueB != null)
                p.posY.store(c.valueB);
            if (c.valueC != null)
                p.rotation = (c.valueC);
            if (c.flag != null)
                p.flipped = (c.flag);
            if (c.valueD != null)
                p.scaleX.store(c.valueD);
            if (c.valueE != null)
                p.scaleY.store(c.valueE);

        } else if (command instanceof AddComponentCommand) {
            AddComponentCommand c = (AddComponentCommand)command;
            Combatant dyingComponent = unitMapper.get(entity);
            dyingComponent.setStatus(c.component);

        } else if (command instanceof CodeCommand) {
            CodeCommand c = (CodeCommand)command;

            c.execute();

        } else if (command instanceof DisposeComponentCommand) {
            entity.addComponent(((DisposeComponentCommand) command).component);
            // After a component is added, changedInWorld lets systems re-check whether the entity
            // now matches their aspects.
            entity.changedInWorld();

        } else if (command instanceof ReleaseComponentCommand) {

            ReleaseComponentCommand c = (ReleaseComponentCommand) command;

            CooldownComponent passiveForceComp = passiveForceMapper.getSafe(entity);
            // Without a CooldownComponent, the entry is only warned about and then dropped.
            if(passiveForceComp != null)
                passiveForceComp.addEntry(c.component);
            else
                AppLog.warning("Add passive force element to a entity does not have passive force component");

        } else if (command instanceof PositionCommand) {
            // Returning here only leaves applyCommand; process() still frees and removes the
            // command.
            if(gameWorld == null) return;

            PositionCommand c = (PositionCommand) command;
            gameWorld.startShake(c.x, c.y);

        } else if (command instanceof TransformCommand) {
            if(gameWorld == null) return;

            TransformCommand c = (TransformCommand) command;
            gameWorld.startFlash(c.x1, c.y1, c.x2, c.y2, c.dx, c.dy);

        } else if (command instanceof WaitCommand) {
            WaitCommand c = (WaitCommand) command;
            // A capture is armed only when none is pending, so a second WaitCommand during a
            // countdown is ignored.
            if (captureCountdown == -1) {
                captureCountdown = c.amount;
            }

        } else {
            AppLog.warning("Entity commands (", command.getClass().getSimpleName(), ") is not processed because of having none code to handle it");
        }
    }

    // ---------------------------------------
    // Overridden Methods
    // ---------------------------------------

    @Override
    protected void end() {

        // end() runs once per frame, after process() has been called for every entity.
        float deltaTime = world.getDelta();

        if (captureCountdown != -1) {
            captureCountdown -= deltaTime;
            if (captureCountdown <= 0) {
                // The countdown is reset before the capture is scheduled, so a later WaitCommand
                // can arm a new capture.
                captureCountdown = -1;

                Game.sceneManager.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final Pixmap pixmap = PixmapUtils.readPixels(null, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

                        // The file name is the current time in milliseconds plus ".png", stored
                        // under the "ehw/" folder with the file type set in GameConfig.
                        final String id = TextFormat.joinToString(System.currentTimeMillis(), ".png");
                        final FileHandle file = Gdx.files.getFileHandle(
                                TextFormat.joinToString("ehw/", id),
                                GameConfig.fileType);

                        // The file name is recorded before the background write has finished.
                        Game.SessionState.lastScreenCaptureFileName = id;
                        // Encode and write the capture in the background
                        Game.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PixmapUtils.flipVertically(pixmap);
                                    PixmapUtils.makeOpaque(pixmap);

                                    PixmapIO.writePNG(file, pixmap);
                                } finally {
                                    // Disposed on the executor thread, once the PNG write has
                                    // finished or failed.
                                    pixmap.dispose();
                                }
                                // This log line comes after the finally block, so it runs only if
                                // writePNG did not throw.
                                AppLog.info("capture screen save to file success");

                                if (Game.sessionApi.keepScreenCaptureImage) {
                                    Game.sessionApi.letDeviceGallerySeeImage(file);
                                } else {
                                    // Remember the capture so it can be deleted later
                                    Game.config.screenCaptureToDelete = id;
                                }
                            }
                        });

                    }
                });

            }
        }

    }

    @Override
    protected void process(Entity e) {

        float deltaTime = world.getDelta();

        CommandQueue c = commandsMapper.get(e);
        Array<EntityCommand> commands = c.commands;
        // An entity whose queue has no array is skipped entirely.
        if(commands == null) return;

        // Apply commands whose delay has elapsed
        Iterator<EntityCommand> i = commands.iterator();
        while (i.hasNext()) {
            EntityCommand command = i.next();
            // Every command's delay drops each frame, and all that expire in the same frame are
            // applied in queue order.
            command.delay -= deltaTime;
            if (command.delay <= 0) {
                applyCommand(e, command);
                // The command is freed right after it is applied, so applyCommand must not keep a
                // reference to it.
                command.free();
                i.remove();
            }
        }
    }
}
