/*
 * Routes trace events to one process-wide TraceSink. Each call first tests its traceType bits
 * against a fixed enable mask, then reads the volatile sink once and forwards the event, replacing
 * null data arguments with the "<null>" text. Events are dropped silently when the mask filters
 * them or no sink is installed.
 */
package org.valradex.client;

public class TraceLogger {
	private static volatile TraceSink logger = null;
	private static String nullText = "<null>";
	/**
	 * All bits are set except 0x800000, so a traceType of 0x800000 alone is filtered, while any
	 * type sharing another bit with the mask passes.
	 */
	private static volatile long enabledMask = 0xFFFFFFFFFF7FFFFFL;

	/** Installs the sink later trace calls go to, e.g. a log.file.RotatingFileLogger; null drops them. */
	public static void setLogger(TraceSink sink) {
		logger = sink;
	}

	public static void traceAt(Object source, short id, long traceType) {
		if ((enabledMask & traceType) != 0) {
			// Copying the volatile field into a local means a concurrent setLogger(null) cannot
			// cause a null dereference between the check and the call.
			TraceSink localTracer = logger;
			if (localTracer != null) {
				localTracer.traceAt(source, id, traceType);
			}
		}
	}

	public static void traceWith1(Object source, short id, long traceType, Object data1) {
		if ((enabledMask & traceType) != 0) {
			TraceSink localTracer = logger;
			if (localTracer != null) {
				localTracer.traceWith1(source, id, traceType, data1 != null ? data1 : nullText);

			}
		}
	}

	public static void traceWith2(Object source, short id, long traceType, Object data1, Object data2) {
		if ((enabledMask & traceType) != 0) {
			TraceSink localTracer = logger;
			if (localTracer != null) {
				localTracer.traceWith2(source, id, traceType, data1 != null ? data1 : nullText, data2 != null ? data2
						: nullText);

			}
		}
	}

	public static void traceWith3(Object source, short id, long traceType, Object data1, Object data2, Object data3) {
		if ((enabledMask & traceType) != 0) {
			TraceSink localTracer = logger;
			if (localTracer != null) {
				localTracer.traceWith3(source, id, traceType, data1 != null ? data1 : nullText, data2 != null ? data2
						: nullText, data3 != null ? data3 : nullText);

			}
		}
	}

	public static void traceWith4(Object source, short id, long traceType, Object data1, Object data2, Object data3,
			Object data4) {
		if ((enabledMask & traceType) != 0) {
			TraceSink localTracer = logger;
			if (localTracer != null) {
				localTracer.traceWith4(source, id, traceType, data1 != null ? data1 : nullText, data2 != null ? data2
						: nullText, data3 != null ? data3 : nullText, data4 != null ? data4 : nullText);

			}
		}
	}
}
