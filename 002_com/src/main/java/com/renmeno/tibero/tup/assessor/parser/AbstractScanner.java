/*
 * A scanner contract: setInput supplies a Reader and file name, parse scans it and close releases
 * it, while errInfo and file are shared with subclasses.
 */
package com.renmeno.tibero.tup.assessor.parser;

import java.io.IOException;
import java.io.Reader;

public abstract class AbstractScanner {
    abstract public int parse( ) throws IOException, InterruptedException;
    abstract public void setInput(Reader in, String file);
    abstract public void close() throws IOException;
    ParseError errInfo = new ParseError();
    String file;
}
