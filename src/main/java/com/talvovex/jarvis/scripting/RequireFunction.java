package com.talvovex.jarvis.scripting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

import com.talvovex.jarvis.text.TextFormat;

/**
 * Lua require that resolves dotted module names to .lua files and caches each module's result by
 * name.
 */
class RequireFunction extends OneArgFunction {

	private final FileHandleResolver resolver;
	private final String basePath;
	private final Globals globals;
	private Map<String, LuaValue> cache;

	public RequireFunction(FileHandleResolver resolver, String basePath, Globals globals) {
		this.resolver = resolver;
		this.basePath = basePath;
		this.globals = globals;
		this.cache = new HashMap<>();
	}

	@Override
	public LuaValue call(LuaValue arg) {
		String moduleName = arg.checkjstring();
		LuaValue ret = cache.get(moduleName);
		if (ret == null) {
			// basePath is joined as-is, so it needs its trailing separator: "scripts/" + "ui.menu"
			// gives "scripts/ui/menu.lua".
			String testName = TextFormat.join(basePath, moduleName.replace('.', '/'), ".lua");
			FileHandle handle = resolver.resolve(testName);
			LuaValue code = globals.load(handle.readString(), moduleName);
			// If the module throws, this marker is removed so later requires of that name load it again.
			cache.put(moduleName, LuaValue.userdataOf(null));
			try {
				ret = code.call();
			} catch (RuntimeException | Error e) {
				cache.remove(moduleName);
				throw e;
			}
			cache.put(moduleName, ret);
		} else if (ret.isuserdata() && ret.checkuserdata() == null){
			// User data with `null` value is a marker to find out whether there is a loop in requires.
			throw new RuntimeException("Lua script loop require is not allowed");
		}
		return ret;
	}
	
}
