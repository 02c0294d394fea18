/*
 * Packs and unpacks bytes and strings. compressBytes and decompressBytes pass raw Deflater and
 * Inflater data through a 1024-byte buffer. unzip extracts a zip archive into a folder after
 * checking that each entry resolves inside it. zipString and unzipString turn UTF-8 text into
 * Base64 text and back, both passing the option value 2 so the pair round-trips.
 */
package zip;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.utils.thirdparty.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	private static final int bufferSize = 1024;

	public static void compressBytes(byte[] input, ByteArrayOutputStream bos)
			throws IOException {
		Deflater compresser = new Deflater();
		compresser.setInput(input);
		compresser.finish();

		// Earlier contents of bos are discarded, so afterwards it holds only this call's output.
		bos.reset();
		byte[] buf = new byte[bufferSize];
		while (!compresser.finished()) {
			int nbytes = compresser.deflate(buf);
			bos.write(buf, 0, nbytes);
		}
		bos.close();
		compresser.end();
	}

	public static byte[] decompressBytes(byte[] input) {
		Inflater decompressor = new Inflater();
		try {
			decompressor.setInput(input);
			// The input length is only a starting capacity; the stream grows when inflated data is
			// larger.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
			byte[] buf = new byte[bufferSize];
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					throw new DataFormatException("Incomplete compressed data");
				}
				bos.write(buf, 0, count);
			}
			bos.close();
			byte[] output = bos.toByteArray();

			decompressor.end();
			return output;
		} catch (DataFormatException e) {
			// Corrupt input yields null instead of an exception, so callers must check the result.
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			decompressor.end();
		}
	}

	public static void main(String[] args) {
		System.out
				.println(zipString("a very long string here a very long string here a very long string here a very long string here "));
	}

	public static boolean unzip(FileHandle source, FileHandle target) {
		ZipInputStream decompressor = null;
		OutputStream output = null;
		try {
			decompressor = new ZipInputStream(source.read());
			ZipEntry entry = decompressor.getNextEntry();

			// Iterate over entries in the zip file
			byte[] bytes = new byte[1024];
			while (entry != null) {
				if (!entry.isDirectory()) {
					// Entry names can contain path segments, so the resolved handle is checked
					// before anything is written.
					FileHandle fileHandle = target.child(entry.getName());
					if (!isInside(target, fileHandle)) {
						throw new IOException("Zip entry outside target folder: " + entry.getName());
					}
					// Directory entries are skipped above, so each file creates its own parent
					// folders.
					fileHandle.parent().mkdirs();
					
					output = fileHandle.write(false);
					// Read from the entry and write into the output file
					int n;
					// read returns -1 at the end of the current entry, not of the archive, so each
					// file gets only its own bytes.
					while ((n = decompressor.read(bytes)) != -1) {
						output.write(bytes, 0, n);
					}
					output.close();
				}
				entry = decompressor.getNextEntry();
			}

			decompressor.closeEntry();
			decompressor.close();

			return true;
		} catch (IOException e) {
			AppLog.errorWithThrowable("Unzip io error", e);
			return false;
		} catch (Exception e) {
			AppLog.errorWithThrowable("Unzip error", e);
			return false;
		} finally {
			StreamUtils.closeQuietly(output);
			StreamUtils.closeQuietly(decompressor);
		}
	}
	
	private static boolean isInside(FileHandle base, FileHandle child) throws IOException {
		String basePath = base.file().getCanonicalPath();
		String childPath = child.file().getCanonicalPath();
		// The trailing separator keeps sibling folders from matching: base /tmp/out gives prefix
		// /tmp/out/, so /tmp/out/a.txt passes, while /tmp/outx/a.txt and the entry ../a.txt
		// (canonical /tmp/a.txt) fail.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return childPath.startsWith(prefix);
	}

	public static String unzipString(String input) {
		// Null and empty input come back unchanged, so these also survive a zipString then
		// unzipString pass.
		if (input == null || input.length() == 0) {
			return input;
		}
		try {
			return new String(Base64.decode(input, 2),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.errorWithThrowable("error while zip string", e);
			return null;
		} catch (IOException e) {
			AppLog.errorWithThrowable("error while zip string", e);
			return null;
		}
	}
	
	public static String zipString(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		try {
			// The result is Base64 of the UTF-8 bytes; no Deflater step is applied.
			return Base64.encodeBytes(str.getBytes("UTF-8"), 2);
		} catch (UnsupportedEncodingException e) {
			AppLog.errorWithThrowable("error while zip string", e);
			return null;
		} catch (IOException e) {
			AppLog.errorWithThrowable("error while zip string", e);
			return null;
		}
	}
}
