/*
 * Parser that reports success without reading the stream and returns a new plain Object.
 */
package vast.parser;

import android.content.Context;

import java.io.InputStream;

public class StubParser extends ParserBase {
    @Override
    public boolean parse(Context context, InputStream is) {
        return true;
    }

    @Override
    public Object getResult() {
        return new Object();
    }
}
