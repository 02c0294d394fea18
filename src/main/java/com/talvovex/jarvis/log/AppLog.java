/*
 * A static logger with debug, info, warning and error levels, each switched by its own flag.
 * Messages go to standard output when consoleEnabled is set and into an in-memory list when
 * memoryEnabled is set. Records store the level as a number: 1 debug, 2 info, 3 warning, 4 error.
 * Only access to the record list is guarded by LOCK; console printing happens outside it.
 * getRecords returns a snapshot copy, and formatRecords renders one line per record.
 */
package com.talvovex.jarvis.log;

import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.text.TextFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppLog {
	/**
	 * Log message with date and time
	 */
	public static class LogRecord {
		public int level;
		public String timestamp;
		public String message;
		public String details;

		public LogRecord() {
		}

		public LogRecord(int level, String message) {
			this(level, message, (String) null);
		}

		public LogRecord(int level, String message, String details) {
			super();
			this.level = level;
			// The timestamp is taken when the record is built, to the second.
			timestamp = DATE_FORMAT.format(new Date());
			this.message = message;
			this.details = details;
		}

		public LogRecord(int level, String message, Throwable throwable) {
			this(level, message, formatThrowable(throwable));
		}

		/**
		 * Builds the message and a newline, then each stack frame indented by four spaces and
		 * followed by a newline, then cuts the last newline. For example, message "boom" with
		 * frames a and b gives "boom\n    a\n    b". With no frames, the result is just "boom".
		 */
		public static String formatThrowable(Throwable throwable) {
			StringBuilder sb = TextFormat.joinBuilder(throwable.getMessage(),
					"\n");
			StackTraceElement[] stackTraceElements = throwable
					.getStackTrace();
			for (StackTraceElement autoEl : stackTraceElements) {
				sb.append("    ").append(autoEl.toString()).append("\n");
			}
			sb.delete(sb.lastIndexOf("\n"), sb.length);
			return sb.toString();
		}

		@Override
		public String toString() {
			// Renders as "level | timestamp | message | details", for example "4 | <time> | title
			// | trace".
			return TextFormat.join(level, " | ", timestamp, " | ", message,
					" | ", details);
		}
	}

	protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static boolean consoleEnabled = true;
	public static boolean memoryEnabled = false;

	public static boolean debugEnabled = true;
	public static boolean infoEnabled = true;
	public static boolean warningEnabled = true;
	public static boolean errorEnabled = true;

	/**
	 * Guards every read and write of records, since logging may come from several threads.
	 */
	private static Object LOCK = new Object();

	private static List<LogRecord> records = new ArrayList<LogRecord>();

	public static void clear() {
		synchronized (LOCK) {
			records.clear();
		}
	}

	public static void debug(Object... objects) {
		if (debugEnabled) {
			// The joined text is built once and reused for both console and memory output.
			StringBuilder sb = TextFormat.joinBuilder(objects);
			if (consoleEnabled) {
				System.out.println(TextFormat.join("DEBUG: ", sb));
			}
			if (memoryEnabled) {
				synchronized (LOCK) {
					records.add(new LogRecord(1, sb
							.toString()));
				}
			}
		}
	}

	public static void error(String title, String message) {
		if (errorEnabled) {
			if (consoleEnabled) {
				System.out.println(TextFormat.join("ERROR: ", title, "\n",
						message));
			}
			if (memoryEnabled) {
				synchronized (LOCK) {
					records.add(new LogRecord(4, title,
							message));
				}
			}
		}
	}

	public static void errorWithThrowable(String title, Throwable throwable) {
		if (errorEnabled) {
			if (consoleEnabled) {
				System.out.println(TextFormat.join("ERROR: ", title));
				// The title goes to standard output, while printStackTrace writes the trace to
				// standard error.
				throwable.printStackTrace();
			}
			if (memoryEnabled) {
				synchronized (LOCK) {
					records.add(new LogRecord(4, title,
							throwable));
				}
			}
		}
	}

	public static ArrayList<LogRecord> getRecords() {
		// Copying under the lock lets callers iterate the result while other threads keep logging.
		ArrayList<LogRecord> result = new ArrayList<LogRecord>();
		synchronized (LOCK) {
			result.addAll(records);
		}
		return result;
	}

	public static String formatRecords() {
		StringBuilder sb = new StringBuilder();
		synchronized (LOCK) {
			for (LogRecord record : records) {
				sb.append(record.toString()).append("\n");
			}
		}
		return sb.toString();
	}

	public static void info(Object... objects) {
		if (infoEnabled) {
			StringBuilder sb = TextFormat.joinBuilder(objects);
			if (consoleEnabled) {
				System.out.println(TextFormat.join("INFO: ", sb));
			}
			if (memoryEnabled) {
				synchronized (LOCK) {
					records.add(new LogRecord(2, sb
							.toString()));
				}
			}
		}
	}

	public static void printRecords() {
		System.out.println(formatRecords());
	}

	public static void warning(Object... objects) {
		if (warningEnabled) {
			StringBuilder sb = TextFormat.joinBuilder(objects);
			if (consoleEnabled) {
				System.out.println(TextFormat.join("WARNING: ", sb));
			}
			if (memoryEnabled) {
				synchronized (LOCK) {
					records.add(new LogRecord(3, sb
							.toString()));
				}
			}
		}
	}

}
