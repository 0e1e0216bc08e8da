/*
 * Receives trace events forwarded by TraceLogger: source, short id, type bits and up to four data
 * values, which TraceLogger replaces with "<null>" when null.
 */
package org.valradex.client;

public interface TraceSink {
	void traceAt(Object source, short id, long traceType);

	void traceWith1(Object source, short id, long traceType, Object data1);

	void traceWith2(Object source, short id, long traceType, Object data1, Object data2);

	void traceWith3(Object source, short id, long traceType, Object data1, Object data2, Object data3);

	void traceWith4(Object source, short id, long traceType, Object data1, Object data2, Object data3, Object data4);
}
