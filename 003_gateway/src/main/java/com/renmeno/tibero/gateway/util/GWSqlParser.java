package com.renmeno.tibero.gateway.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to find the style of the parameter and
 * to get the number of the parameter.
 */
public class GWSqlParser
{
	private GWSqlParser() {
	}


	/**
	 * 파라미터 개수를 리턴한다.
	 * 
	 * @param sql sql 문
	 * @return 파라미터 개수
	 */
	public static synchronized int getParamCount(String sql){
		int paramCount = 0;
		// The one extra char stays '\0' and marks the end. The buf[i + 1] look-ahead therefore
		// never leaves the array, and every scan loop stops there.
		char [] buf = new char[sql.length() + 1];
		sql.getChars(0, sql.length(), buf, 0);
		for(int i = 0; true;) {
			char tmp = buf[i];
			switch(tmp) {
			case '/':
				if(buf[i + 1] == '*') {
					i += 2;							
					for(;buf[i] != '*' || buf[i + 1] != '/';i++) {
						if(buf[i] == 0 ) {
							return paramCount;
						}
					}
					i++;
				}
				break;
			case '-':
				if(buf[i + 1] == '-') {
					i += 2;
					for(; buf[i] != '\n';i++) {
						if(buf[i] == 0 ) {
							return paramCount;
						}
					}
				} 
				break;
			case '"':
				// Quoted names and string literals are skipped whole. An unclosed quote ends the
				// scan with the count so far.
				for(i++;buf[i] != '"';i++) {
					if(buf[i] == 0 ) {
						return paramCount;
					}
				}
				break;
			case 39: // single quote
				for(i++;buf[i] != 39;i++) {
					if(buf[i] == 0 ) {
						return paramCount;
					}
				}
				break;
			case '\0':
				return paramCount;
			case ':':
				// ":=" is assignment, not a bind. Skipping the next char also makes "::" count
				// once.
				if(buf[i + 1] != '=') {
					paramCount ++;
					if(buf[i + 1] != 0) {
						i++; 
					}
				}
				break;
			case '?':
				paramCount ++;
				break;
			}
			i++;
		}
	}


	/**
	 * 파라미터의 index를 리턴한다.
	 * 
	 * @param sql sql 문
	 * @return 파라미터의 index
	 */
	public static List getParamIndices(String sql){
		// Positions come in pairs, start and end (exclusive): for ":name" the colon and the
		// character after the name, for '?' its index and the next one. "a = :id ?" gives 4, 7, 8, 9.
		List indices = new ArrayList();
		char [] buf = new char[sql.length() + 1];
		sql.getChars(0, sql.length(), buf, 0);
		for(int i = 0; true;) {
			char tmp = buf[i];
			switch(tmp) {
			case '/':
				if(buf[i + 1] == '*') {
					i += 2;							
					for(;buf[i] != '*' || buf[i + 1] != '/';i++) {
						if(buf[i] == 0 ) {
							return indices;
						}
					}
					i++;
				}
				break;
			case '-':
				if(buf[i + 1] == '-') {
					i += 2;
					for(; buf[i] != '\n';i++) {
						if(buf[i] == 0 ) {
							return indices;
						}
					}
				} 
				break;
			case '"':
				for(i++;buf[i] != '"';i++) {
					if(buf[i] == 0 ) {
						return indices;
					}
				}
				break;
			case 39: // single quote
				for(i++;buf[i] != 39;i++) {
					if(buf[i] == 0 ) {
						return indices;
					}
				}
				break;
			case '\0':
				return indices;
			case ':':
				if(buf[i + 1] != '=') {
					indices.add(new Integer(i));
					i++;
					while(Character.isLetterOrDigit(buf[i]) || buf[i] == '_'){i++;}
					indices.add(new Integer(i));
					// step back so the character after the name is examined next
					i--;
				}
				break;
			case '?':
				indices.add(new Integer(i));
				indices.add(new Integer(i + 1));
				break;
			}
			i++;
		}
	}

}
