package gtfs;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    // Minutes since local midnight, the unit of stop_times.minutes
    public static int toMinutes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
