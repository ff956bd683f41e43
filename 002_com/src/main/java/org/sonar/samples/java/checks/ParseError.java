/*
 * Carries one parse failure with the same fields and behaviour as the parser package's ParseError:
 * set fills position, offsets and message and marks failure, and reset returns to the success
 * state.
 */
package org.sonar.samples.java.checks;

public class ParseError {
    public int errLine = 0;
    public int errCol = 0;
    public int offsetFirst = 0;
    public int offsetLast = 0;
    public String errMsg = null;
    public boolean isSuccess = true;

    public void reset(){
        errLine = 0;
        errCol = 0;
        offsetFirst = 0;
        offsetLast = 0;
        errMsg = null;
        isSuccess = true;
    }

    /**
     * lastToken is stored as errMsg, and isSuccess becomes false whatever the arguments are.
     */
    public void set(int errLine,int errCol, int offsetFirst, int offsetLast, String lastToken){
        this.errLine = errLine;
        this.errCol = errCol;
        this.offsetFirst = offsetFirst;
        this.offsetLast = offsetLast;
        this.errMsg = lastToken;
        this.isSuccess = false;
    }

    /**
     * Produces {line:col:first:last:msg:success}, e.g. {3:7:40:45:FROM:false}; a null errMsg prints
     * as null.
     */
    public String toString(){
        return "{"+errLine+":"+errCol+":"+offsetFirst+":"+offsetLast+":"+errMsg+":"+isSuccess+"}";
    }
}
