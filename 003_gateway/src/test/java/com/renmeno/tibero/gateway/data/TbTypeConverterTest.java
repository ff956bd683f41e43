package com.renmeno.tibero.gateway.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TbTypeConverterTest {

	@Test
	void timeBindKeepsItsFraction() throws Exception {
		TbTypeConverter conv = new TbTypeConverter(2, 4);
		byte[] bytes = conv.fromTimestamp(new GregorianCalendar(2024, 0, 31, 13, 45, 30), 123000000);
		LocalTime time = new Timestamp(conv.timeFromTimestampBytes(bytes, 0).getTime()).toLocalDateTime().toLocalTime();
		assertEquals(LocalTime.of(13, 45, 30, 123000000), time);
	}
}
