/*
 * Downloads the URL in params[0] to the path in params[1] of the chosen file type, reporting
 * progress through the optional listener. doInBackground copies the stream in 512-byte chunks,
 * publishing each chunk's byte count. onProgressUpdate hands each value to the listener. Any
 * failure while opening, reading or writing is logged and the result becomes false.
 */
package com.talvovex.jarvis.utils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.talvovex.jarvis.core.BackgroundTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executor;

public class FileDownloadTask extends BackgroundTask<String, Integer, Boolean> {

  // ---- CONSTANTS ----

  private final static int BUFFER_SIZE = 512;

  // ---- FIELDS ----

  private final Files.FileType fileType;
  private final ProgressListener listener;

  // ---- CONSTRUCTOR ----

  public FileDownloadTask(Files.FileType fileType, ProgressListener listener, Executor executor, TaskExecutor scheduler,
                          String... params) {
    super(executor, scheduler, params);
    this.fileType = fileType;
    this.listener = listener;
  }

  // ---- PROTECTED METHODS ----

  @Override
  protected Boolean doInBackground(String... params) {

    BufferedInputStream in = null;
    OutputStream out = null;

    try {
      in = new BufferedInputStream(new URL(params[0]).openStream());
      // write(false) replaces any existing file instead of appending.
      out = Gdx.files.getFileHandle(params[1], fileType).write(false);
      byte[] buffer = new byte[BUFFER_SIZE];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
        // Publishes the size of this chunk only, at most 512, not a running total.
        publishProgress(count);
      }
      return true;
    } catch (Exception e) {
      AppLog.errorWithThrowable("Error while download file from url", e);
      return false;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        AppLog.errorWithThrowable("Error while closing stream", e);
        // Returning from finally makes a close failure turn an otherwise successful download into
        // false.
        return false;
      }
    }
  }

  @Override
  protected void onProgressUpdate(Integer values) {
    if (listener != null) {
      listener.onProgress(values);
    }
  }

  @Override
  protected void onPostExecute(Boolean result) { }

  // ---- NESTED INTERFACE ----

  public interface ProgressListener {
    public void onProgress(int totalProgress);
  }

}
