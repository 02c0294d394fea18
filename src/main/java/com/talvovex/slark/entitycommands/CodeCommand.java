/*
 * Abstract non-persistent command whose subclasses supply run(). execute() itself never calls
 * run(); it only logs a warning that names the concrete class.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;

public abstract class CodeCommand extends EntityCommand {
    public CodeCommand() {
        super(false);
    }

    @Override
    public void execute() {
        String className = this.getClass().getName();
        AppLog.warning(TextFormat.join("Code command (", className, " add to animation pending will not be executed because entity is removed/deleted"));
    }

    public abstract void run();
}
