/*
 * Converts a Calendar to and from a JSON object of six integer fields: year, month, dayOfMonth,
 * hourOfDay, minute and second. write reads them with the Calendar field numbers 1, 2, 5, 11, 12
 * and 13, which are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. read rebuilds a
 * GregorianCalendar from them. A null calendar is written as JSON null and read back as null. Time
 * zone and milliseconds are not stored.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader jsonReader) {
        // 9: null token
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        jsonReader.beginObject();
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        // 4: end of the object
        while (jsonReader.peek() != 4) {
            String nextName = jsonReader.nextName();
            // Every value is read as an int before its name is checked. Unknown names are
            // therefore skipped by consuming their value, and every field must hold an integer.
            int nextInt = jsonReader.nextInt();
            switch (nextName) {
                case "year":
                    i = nextInt;
                    break;
                case "month":
                    i6 = nextInt;
                    break;
                case "dayOfMonth":
                    i2 = nextInt;
                    break;
                case "hourOfDay":
                    i3 = nextInt;
                    break;
                case "minute":
                    i4 = nextInt;
                    break;
                case "second":
                    i5 = nextInt;
                    break;
            }
        }
        jsonReader.endObject();
        // Fields missing from the object stay 0. Month is zero-based as in Calendar, so year 2020,
        // month 0 and dayOfMonth 15 give 15 January 2020 at 00:00:00.
        return new GregorianCalendar(i, i6, i2, i3, i4, i5);
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) {
        Calendar calendar = (Calendar) obj;
        if (calendar == null) {
            jsonWriter.nullValue();
            return;
        }
        jsonWriter.beginObject();
        jsonWriter.name("year");
        jsonWriter.value(calendar.get(1));
        jsonWriter.name("month");
        jsonWriter.value(calendar.get(2));
        jsonWriter.name("dayOfMonth");
        jsonWriter.value(calendar.get(5));
        jsonWriter.name("hourOfDay");
        jsonWriter.value(calendar.get(11));
        jsonWriter.name("minute");
        jsonWriter.value(calendar.get(12));
        jsonWriter.name("second");
        jsonWriter.value(calendar.get(13));
        jsonWriter.endObject();
    }
}
