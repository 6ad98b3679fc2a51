// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalDate: only the date class constant
// the models use as PropertyInfo.type (dates are read by the project's own MarshalDateTime).
package org.ksoap2.serialization;

import java.util.Date;

public class MarshalDate {

    public static Class<?> DATE_CLASS = Date.class;
}
