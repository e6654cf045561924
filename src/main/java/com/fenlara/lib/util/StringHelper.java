package com.fenlara.lib.util;

import java.text.DateFormat;
import java.util.Date;

public class StringHelper {

	/**
	 * The event's date, or "start - end" when it ends on another date.
	 */
	public static String eventToString(Date start, Date end) {
		// Medium style in the default locale. start is required; end may be null.
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String rv = format.format(start);
		// equals compares to the millisecond.
		if (end != null && !end.equals(start)) {
			rv += " - " + format.format(end);
		}
		return rv;
	}
}
