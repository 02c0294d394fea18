/*
 * Audio backend that copies zip-stored sounds and music out to plain files in a cache directory.
 * It passes those files to the base implementation, and other handles pass through unchanged.
 */
package com.talvovex.jarvis.audio;

import audiobase.BaseAudio;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.file.JInZipFileHandle;
import archive.FileList;

public class ZipAudio extends BaseAudio {

	private final FileHandle cacheDir;
	
	public ZipAudio(Audio audio, FileHandle cacheDir) {
		super(audio);
		this.cacheDir = cacheDir;
		// The directory is created up front so that copyTo has a place to write cached files.
		this.cacheDir.mkdirs();
	}

	// Convert a zip entry to a native file handle
	// then return the native file handle
	private FileHandle resolveCachedFile(FileHandle file) {
		JInZipFileHandle zipFile = (JInZipFileHandle) file;
		FileList.ZipEntryInfo zipEntryInfo = zipFile.getInZipEntry();
		// The name combines the entry's CRC and its name; for example, CRC 12345 and "a.ogg" give
		// "12345-a.ogg". Unchanged entries reuse their file, while changed content produces a new
		// name.
		String hashName = zipEntryInfo.entry.getCrc() + "-" + zipEntryInfo.name;
		FileHandle cachedFile = cacheDir.child(hashName);
		// Copying happens only on the first request for a given CRC and name.
		if (!cachedFile.exists()) {
			// copy zip file to the cache dir
			zipFile.copyTo(cachedFile);
		}
		return cachedFile;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public Music newMusic(FileHandle handle) {
		if (handle instanceof JInZipFileHandle) {
			return super.newMusic(resolveCachedFile(handle));
		} else {
			return super.newMusic(handle);
		}
	}

	@Override
	public Sound newSound(FileHandle handle) {
		if (handle instanceof JInZipFileHandle) {
			return super.newSound(resolveCachedFile(handle));
		} else {
			return super.newSound(handle);
		}
	}

}
