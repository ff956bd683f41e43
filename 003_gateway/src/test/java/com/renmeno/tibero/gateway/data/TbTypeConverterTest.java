/*
 * Checks that TbTypeConverter returns bind bytes unchanged and refuses non-finite floating values
 * with SQLException.
 */
package com.renmeno.tibero.gateway.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class TbTypeConverterTest {

	@Test
	void bindValuesKeepTheirContent() throws Exception {
		// 2 and 4 are the charset and national charset ids, the same pair the connect reply
		// reports in ServerTest.
		TbTypeConverter conv = new TbTypeConverter(2, 4);
		assertArrayEquals("abc".getBytes(), conv.binaryToServerTypeCast("abc".getBytes(), 2));
		assertThrows(SQLException.class, () -> conv.fromDouble(Double.NaN));
		assertThrows(SQLException.class, () -> conv.fromFloat(Float.NEGATIVE_INFINITY));
	}
}
