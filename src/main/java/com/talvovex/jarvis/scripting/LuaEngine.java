/*
 * Runs Lua source in a LuaJ Globals environment whose require global is replaced by
 * RequireFunction, so modules resolve to script files under the given base path through the
 * resolver. compile turns a string into a callable chunk, logging and returning null on a
 * LuaError; run and require both go through compile and then call the chunk. dispose clears the
 * Globals, so it must be the last call on an engine.
 */
package com.talvovex.jarvis.scripting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Disposable;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;

public class LuaEngine implements Disposable {

	protected Globals globals;
	
	public LuaEngine(FileHandleResolver resolver, String luaScriptPath) {
		this(false, resolver, luaScriptPath);
	}

	/*
	 * @param installDebugLib Whether to install the Lua debug library
	 */
	public LuaEngine(boolean installDebugLib, FileHandleResolver resolver, String luaScriptPath) {
		if (installDebugLib) {
			globals = JsePlatform.debugGlobals();
		} else {
			globals = JsePlatform.standardGlobals();
		}
		// Set after the standard libraries are installed so it overrides their require; modules
		// load through the resolver and are cached per engine.
		globals.set("require", new RequireFunction(resolver, luaScriptPath, globals));
	}
	
	public LuaValue compile(String code) {
		try {
			return globals.load(code, "chunk");
		} catch (LuaError e) {
			AppLog.errorWithThrowable("Lua compile string error", e);
		}
		return null;
	}
	
	public LuaValue run(String code) {
		LuaValue chunk = compile(code);
		if (chunk != null) {
			// Errors raised while the chunk runs are not caught here and reach the caller.
			return chunk.call();
		} else {
			return null;
		}
	}

	public Globals getGlobals() {
		return globals;
	}

	public LuaValue require(String moduleName) {
		LuaValue chunk = compile(TextFormat.join("require('", moduleName, "')"));
		if (chunk != null) {
			try {
				return chunk.call();
			} catch (LuaError ex) {
				// Unlike run, a LuaError raised while the module loads is swallowed and reported
				// as null, the same as a compile failure.
				return null;
			}			
		} else {
			return null;
		}
	}
	
	@Override
	public void dispose() {
		// Any later compile, run or require on this engine throws NullPointerException.
		globals = null;
	}
	
}
