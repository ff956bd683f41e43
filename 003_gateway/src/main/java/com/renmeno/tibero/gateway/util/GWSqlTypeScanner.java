package com.renmeno.tibero.gateway.util;

/**
 * This class is used to scan a given SQL query statement,
 * and get the type of the statement.
 */
public class GWSqlTypeScanner {

	private static final char NULL = '\0';

	/* state of DFA for scanning SQL query */
	private static final int 
	STATE_START = 0,
	STATE_1		= 1,
	STATE_2		= 2,
	STATE_3		= 3,
	STATE_4		= 4,
	STATE_5		= 5,
	STATE_6		= 6,
	STATE_DONE	= 10;


	public static final int UNKNOWN_STMT       = 0;
	public static final int SELECT_DML         = 1;
	public static final int UPDATE_DML         = 2;
	public static final int PSM_CALL           = 3;
	public static final int OTHER_DML          = 4;
	public static final int DDL                = 5;
	public static final int TRAN_STMT          = 6;
	public static final int SESS_STMT          = 7;
	public static final int SYSTEM_STMT        = 8;
	public static final int PSM_ANONYMOUS_BLOCK = 9;

	/**
	 * Scan state lives in fields, so getSqlType is synchronized, and getToken only works after
	 * getSqlType has set sqlText and index.
	 */
	private int state;
	private int index;
	private char [] sqlText;

	/**
	 * SQL query statement를 인자로 받아서, 그 statement의 type을 알아낸다.
	 *
	 * @param sql scan할 sql query string
	 * @return SQL type int
	 */
	public synchronized int getSqlType(String sql)
	{
		sqlText = sql.toCharArray();
		index   = 0;

		String curToken = getToken();

		// One leading parenthesis is skipped, so "(select ..." is still SELECT_DML.
		if(curToken.equals("("))
			curToken = getToken();

		// Tokens are upper-cased, so keywords match in any case.
		if(curToken.equals("SELECT"))
			return SELECT_DML;
		else if(curToken.equals("DELETE") ||
				curToken.equals("INSERT") ||
				curToken.equals("UPDATE") )
			return UPDATE_DML;
		else if(curToken.equals("CALL"))
			return PSM_CALL;
		else if(curToken.equals("BEGIN"))
			return PSM_ANONYMOUS_BLOCK;
		else if(curToken.equals("EXPLAIN") ||
				curToken.equals("LOCK")   ||
				curToken.equals("MERGE"))
			return OTHER_DML;
		else if(curToken.equals("CREATE") ||
				curToken.equals("DROP")   ||
				curToken.equals("COMMENT")||
				curToken.equals("GRANT")  ||
				curToken.equals("RENAME") ||
				curToken.equals("REVOKE") ||
				curToken.equals("TRUNCATE"))
			return DDL;
		else if(curToken.equals("ALTER"))
		{
			// Only ALTER SESSION and ALTER SYSTEM are classified. Any other ALTER gives
			// UNKNOWN_STMT.
			curToken = getToken();
			if(curToken.equals("SESSION"))
				return SESS_STMT;
			else if(curToken.equals("SYSTEM"))
				return SYSTEM_STMT;
		}
		else if(curToken.equals("COMMIT") ||
				curToken.equals("ROLLBACK") )
			return TRAN_STMT;
		else if(curToken.equals("SET"))
		{
			curToken = getToken();
			if(curToken.equals("ROLE"))
				return SESS_STMT;
		}

		return UNKNOWN_STMT;
	}

	/**
	 * scanning 하면서 문법에 맞는 token을 read 한다.
	 * scanning 시에는 DFA 처럼 움직인다.
	 * token의 종류는 comments, literal, others의 3가지 종류들 중 하나이다.
	 * 만약 comments인 경우에는 처리 후 discard 한다.
	 * literal인 경우에는 처리 후 append 한다.
	 * others인 경우에는 처리 후 append 한다.
	 *
	 * @return token 하나 string
	 */
	private String getToken() 
	{
		state = STATE_START;

		StringBuffer token = new StringBuffer(32);
		while (state != STATE_DONE) 
		{
			char chr = getNextChar();
			boolean save = true;
			switch (state) 
			{
			case STATE_START: 
				switch (chr) 
				{
				case NULL:
					state = STATE_DONE;
					save = false;
					break;
				case ' ' :
				case '\t':
				case '\r':
				case '\n':
					if (token.length() > 0)
						state = STATE_DONE;
					save = false;
					break;
				case '/':
					state = STATE_1;
					break;
				case '-':
					state = STATE_4;
					break;
				case '\'':
					state = STATE_6;
					break;
				case '(':
				case ')':
					// A parenthesis is always a token of its own. When it ends a word, it is
					// pushed back and returned by the next call.
					if (token.length() > 0) 
					{
						state = STATE_DONE;
						save = false;
						ungetNextChar();
					} else 
					{
						state = STATE_DONE;
						save = true;
					}
					break;
				default:
					break;
				}
				break;
			case STATE_1:
				switch (chr) 
				{
				case '*':
					state = STATE_2;
					save = false;
					token.delete(token.length() - 1, token.length());
					break;
				case '(':
				case ')':
					state = STATE_DONE;
					save = false;
					ungetNextChar();
					break;
				default:
					state = STATE_START;
					break;
				}
				break;
			case STATE_2:
				switch (chr) 
				{
				case NULL:
					state = STATE_DONE;
					save = false;
					break;
				case '*':
					state = STATE_3;
					save = false;
					break;
				default:
					save = false;
					break;
				}
				break;
			case STATE_3:
				switch (chr) 
				{
				case '/':
					state = STATE_START;
					save = false;
					break;
				case '*':
					save = false;
					break;
				default:
					state = STATE_2;
					save = false;
					break;
				}
				break;
			case STATE_4:
				switch (chr)
				{	
				case ')':
				case '(':
					state = STATE_DONE;
					save = false;
					ungetNextChar();
					break;
				case '-':
					state = STATE_5;
					save = false;
					token.delete(token.length() - 1, token.length());
					break;
				default:
					state = STATE_START;
					break;
				}
				break;
				case STATE_5:
					switch (chr)
					{
					case NULL:
						state = STATE_DONE;
						save = false;
						break;
					case '\r':
					case '\n':
						state   = STATE_START;
						// The line break is pushed back so STATE_START treats it as whitespace and
						// ends any token in progress.
						ungetNextChar();
						save    = false;
						break;
					default:
						save = false;
						break;
					}	
					break;
				case STATE_6:
					switch (chr) 
					{
					case NULL:
						state = STATE_DONE;
						save = false;
						break;
					// A quoted literal stays in the token with its quotes and inner spaces. The
					// closing quote falls through and is saved.
					case '\'':
						state = STATE_START;
					default:
						break;
					}
					break;
				default:
			}
			if (save)
				token.append(chr);
		}
		
		// Returns "" when only whitespace or comments remain.
		return token.substring(0, token.length()).toUpperCase();
	}

	/**
	 * scanning 하기 위해서 sql query 문자열중 하나의 문자를 읽는다.
	 *
	 * @return 문자열 중에서 한 글자
	 */
	private char getNextChar()
	{
		// NULL is returned past the end, so a '\0' inside the text also ends scanning.
		return index < sqlText.length ? sqlText[index++] : NULL;
	}

	/**
	 * scanner 를 한글자 backward 한다.
	 */
	private void ungetNextChar()
	{
		index--;
	}
	
	/**
	 * DFA 가 scanning 하고 있는 현재 위치를 알려준다.
	 */
	public int getCurrentIndex()
	{
		// Points just past the last token read, or at a pushed-back parenthesis or line break.
		return index;
	}
}
