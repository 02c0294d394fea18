/*
 * Buffers analytics events and sends them as JSON batches through an EventSender. With autoSend
 * on, addEvent snapshots the buffer into an EventBatch once it reaches batchSize, serializes it on
 * the calling thread and submits the send to the executor. awaitPendingSend must resolve the
 * previous send before the next batch starts, so at most one send is in flight. A failed send
 * turns autoSend off and puts its events back at the front of the buffer. flush sends the rest
 * synchronously and writes them to cacheFile on failure; the constructor reloads that file.
 */
package com.talvovex.jarvis.analytic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.talvovex.jarvis.core.CharsetConfig;
import com.talvovex.jarvis.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class EventBatcher {

	private static final Json json = new Json(JsonWriter.OutputType.json);
	static {
		// A null type name keeps class tags out of the JSON, so payloads hold only field data.
		json.setTypeName(null);
	}
	
	protected final EventSender sender;
	protected final ExecutorService executor;
	protected final FileHandle cacheFile;

	protected boolean autoSend;
	protected int batchSize;
	protected long senderId;
	
	protected final ArrayList<AnalyticEvent> events;
	protected HashMap<String, String> others;

	protected EventBatch pendingBatch;
	protected Future<Boolean> pendingSend;
	
	public EventBatcher() {
		// No sender, executor or cache file, and autoSend is off, so addEvent only buffers.
		this(null, null, false, 0, null);
	}

	public EventBatcher(EventSender sender, ExecutorService executor,
			boolean autoSend, int batchSize, FileHandle cacheFile) {
		super();

		this.sender = sender;
		this.executor = executor;
		
		this.autoSend = autoSend;
		this.batchSize = batchSize;
		this.cacheFile = cacheFile;
		this.senderId = 0;
		
		// loadCachedEvents reads cacheFile, so this must run after cacheFile is assigned.
		this.events = loadCachedEvents();
		this.others = null;

		this.pendingBatch = null;
		this.pendingSend = null;
	}

	public final void logEvent(String title) {
		addEvent(title, null, null);
	}
	
	public final void logEventWithData(String title, Object firstTag, Object firstValue, Object... others) {
		// Extra arguments pair up as tag, value. For example, ("t", "a", 1, "b", 2) gives tags [a,
		// b] and values [1, 2], while three extra arguments throw.
		if(others.length > 0 && others.length % 2 != 0) throw new RuntimeException("Event must have even amount of objects to become pairs key and value");
		ArrayList<String> tags = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		tags.add(firstTag.toString());
		values.add(firstValue);
		for(int i = 0; i < others.length; i += 2) {
			tags.add(others[i].toString());
			values.add(others[i+1]);
		}
		addEvent(title, tags, values);
	}
	
	protected void addEvent(String title, ArrayList<String> data_tags,
			ArrayList<Object> data_values) {
		events.add(new AnalyticEvent(title, data_tags, data_values));
		if(!autoSend) return;
		// A batchSize of zero or less sends on every event while autoSend is on.
		if(events.size() < batchSize) return;
		// give up if pending request failed
		if(!awaitPendingSend()) {
			return;
		} 
		// clone the list and clear the current one
		pendingBatch = new EventBatch(senderId, new ArrayList<AnalyticEvent>(events), others);
		events.clear();
		// The payload is built here, from the copied list, before the task is submitted, so later
		// additions to events never reach this send.
		final String payload = json.toJson(pendingBatch);
		pendingSend = executor.submit(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sender.send(payload);
			}
		});
	}

	/**
	 * A thrown InterruptedException or ExecutionException counts as a failed send. On failure the
	 * batch goes back ahead of any newer events, which keeps their order. The return value is
	 * autoSend after this check.
	 */
	protected boolean awaitPendingSend() {
		if(pendingBatch != null) {
			boolean success = false;
			try {
				success = pendingSend.get().booleanValue();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if(!success) {
				autoSend = false;
				// revert failed pending events
				events.addAll(0, pendingBatch.getEvents());
			}
			pendingBatch = null;
			pendingSend = null;
		}
		return autoSend;
	}
	
	public String toJsonString() {
		// This wraps the live list rather than a copy.
		return json.toJson(new EventBatch(senderId, events, others));
	}
	
	public long getSenderId() {
		return senderId;
	}

	protected ArrayList<AnalyticEvent> loadCachedEvents() {
		ArrayList<AnalyticEvent> result = null;
		if (cacheFile != null) {
			if (cacheFile.exists()) {
				try {
					// Load temporary saved data
					String payload = new String (
							cacheFile.readBytes(), CharsetConfig.ENCODING);
					// The element class lets the JSON array become AnalyticEvent objects instead
					// of plain maps.
					result = json.fromJson(ArrayList.class, AnalyticEvent.class, payload);
					
					// the loaded events become the pending list, so the file is no longer needed
					cacheFile.delete();
				} catch (UnsupportedEncodingException e) {
					// Only a missing charset is rethrown; any other read or parse error is logged
					// and leaves an empty buffer.
					throw new RuntimeException(e);
				} catch (Exception e) {
					AppLog.errorWithThrowable(
							"load analytics event from temporary file error", e);
				}
			}
		}
		return result == null ? new ArrayList<AnalyticEvent>() : result;
	}

	protected boolean saveCachedEvents() {
		boolean retry = false;
		if (cacheFile != null) {
			try {
				// This overwrites the file with the whole buffer, and the events also stay in
				// memory.
				byte[] cache = json.toJson(events).getBytes(CharsetConfig.ENCODING);

				// Save pending events to the temporary file
				cacheFile.writeBytes(cache, false);

				retry = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retry;
	}

	public void setOthers(HashMap<String, String> others) {
		this.others = others;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	/**
	 * This first waits for any pending send, which may return failed events to the buffer. The
	 * remainder is then sent on the caller's thread. On failure it returns whether the cache write
	 * succeeded; on success, or with nothing to send, it returns true.
	 */
	public boolean flush() {
		awaitPendingSend();
		
		if (events.size() > 0) {
			if (!sender.send(toJsonString())) {
				return saveCachedEvents();
			}
			events.clear();
		}
		
		return true;
	}
}
