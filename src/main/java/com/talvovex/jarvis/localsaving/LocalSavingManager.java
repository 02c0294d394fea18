/*
 * Keeps one JLocalSaving object of type T and stores it as JSON in a main file, with an optional
 * sub file that holds a mirrored copy. load() reads the main file, then uses the sub file either
 * as a replacement when the main one is missing or unreadable, or as input to
 * data.fixWithOtherSaving, which decides whether the sub copy wins. If neither file gives data, a
 * fresh instance is created, so data is non-null after load() returns. save() writes identical
 * bytes to both files. readOnly makes save() skip writing, and subDisabled makes load and save
 * ignore the sub file. The hooks loaded, beforeSave and afterSave wrap every read and write.
 */
package com.talvovex.jarvis.localsaving;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.talvovex.jarvis.core.CharsetConfig;
import com.talvovex.jarvis.localsaving.model.JLocalSaving;
import com.talvovex.jarvis.log.AppLog;

import java.io.UnsupportedEncodingException;

/**
 * Support local saving using one file or two files for double save (better for
 * avoid corrupt file), also support a read-only mode.
 */
public class LocalSavingManager<T extends JLocalSaving> {

	/**
	 * This Json instance is shared by every manager. It writes no type names and, with prototypes
	 * off, writes fields even when they hold default values. Ignoring unknown fields lets files
	 * with fields the class lacks still load.
	 */
	private static final Json json = new Json(JsonWriter.OutputType.json);

	static {
		json.setTypeName(null);
		json.setUsePrototypes(false);
		json.setIgnoreUnknownFields(true);
	}

	protected final Class<T> type;
	protected final FileHandle mainFile;
	protected final FileHandle subFile;
	protected T data = null;

	private boolean readOnly;

	private boolean subDisabled;

	public LocalSavingManager(Class<T> type, FileHandle mainFile) {
		this(type, mainFile, null);
	}

	public LocalSavingManager(Class<T> type, FileHandle mainFile,
			FileHandle subFile) {
		this.type = type;
		this.mainFile = mainFile;
		this.subFile = subFile;

		readOnly = false;
		subDisabled = false;
	}

	public T getData() {
		return data;
	}

	public String toJson() {
		// Calls the same save hooks as save(), and fails with a NullPointerException if no data
		// has been loaded or created yet.
		data.beforeSave();
		String dataAsString = json.toJson(data);
		data.afterSave();
		return dataAsString;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isSubDisabled() {
		return subDisabled;
	}

	/**
	 * Force load data from disk. Don't call this function in most of case.
	 * 
	 * @return true if save files is exist
	 */
	public boolean load() {
		// load() may run only while data is null, which means before any load, reset or
		// loadFromString, or after clear().
		if (data != null) {
			throw new RuntimeException("Should not load local saving more than 1");
		}

		data = null;
		if (mainFile.exists()) {
			data = readSaving(mainFile);
			if (data != null) {
				data.loaded();
			}
		}

		if (subFile != null && subFile.exists() && !subDisabled) {
			if (data == null) {
				AppLog.info("main saving is missing or corrupt, use sub saving as replace");
				data = readSaving(subFile);
				if (data != null) {
					data.loaded();
				}
			} else {
				T dataFromSubFile = readSaving(subFile);
				if (dataFromSubFile != null) {
					dataFromSubFile.loaded();
					// When fixWithOtherSaving returns true, the copy from the sub file replaces
					// the one from the main file.
					if (data.fixWithOtherSaving(dataFromSubFile)) {
						data = dataFromSubFile;
					}
				}
			}
		}

		if (data == null) {
			data = createInstance();
			data.loaded();
			return false;
		} else {
			return true;
		}
	}

	protected T readSaving(FileHandle file) {
		try {
			String dataAsString = new String(file.readBytes(), CharsetConfig.CHARSET);
			return json.fromJson(type, dataAsString);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			AppLog.errorWithThrowable("local saving file exist but can not load data", e);
			return null;
		}
	}

	public boolean loadFromString(String dataAsString) {
		return loadFromStringWithMerge(dataAsString, false);
	}

	/**
	 * An unparseable string leaves data untouched and returns false. Merging calls
	 * data.fixWithOtherSaving, so it needs data to be loaded first.
	 */
	public boolean loadFromStringWithMerge(String dataAsString, boolean merge) {
		T other = null;
		try {
			other = json.fromJson(type, dataAsString);
		} catch (Exception e) {
			AppLog.errorWithThrowable("can not load data from string", e);
		}

		if (other != null) {
			other.loaded();
			if (merge) {
				if (data.fixWithOtherSaving(other)) {
					data = other;
				}
			} else {
				data = other;
			}
			return true;
		} else {
			return false;
		}
	}

	protected T createInstance() {
		try {
			// T needs an accessible no-argument constructor; otherwise the failure is rethrown
			// unchecked.
			return type.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean resetAndSave() {
		data = createInstance();
		data.loaded();
		return save();
	}

	public void reset() {
		data = createInstance();
		data.loaded();
	}

	public boolean save() {
		// Read-only mode reports success without touching disk.
		if (readOnly) {
			return true;
		}

		if (data == null) {
			throw new RuntimeException("Can not save null data");
		}

		data.beforeSave();

		boolean success = true;
		try {
			// The data is serialized once so both files get the same bytes. The main file is
			// written first, so if that write throws, the sub file is left as it was. afterSave
			// still runs when saving fails.
			byte[] jsonBytes = json.toJson(data).getBytes(CharsetConfig.CHARSET);
			mainFile.writeBytes(jsonBytes, false);
			if (subFile != null && !subDisabled)
				subFile.writeBytes(jsonBytes, false);
		} catch (Exception e) {
			AppLog.errorWithThrowable("can not save local saving", e);
			success = false;
		}

		data.afterSave();
		return success;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setSubDisabled(boolean subDisabled) {
		this.subDisabled = subDisabled;
	}

	/**
	 * Deletes the saved files and drops the data in memory, so that the next load starts from a
	 * fresh instance.
	 */
	public void clear() {
		// The sub file is deleted even when subDisabled is set. Setting data to null allows load()
		// to run again.
		mainFile.delete();
		if (subFile != null)
			subFile.delete();
		data = null;
	}
}
