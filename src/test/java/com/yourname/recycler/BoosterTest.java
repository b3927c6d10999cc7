/*
 * Tests happy hours and booster persistence. To control the clock, it shifts the default time zone
 * so that local time reads a chosen hour and minute; it then writes boosters.yml directly and
 * reloads. The original zone is saved when each test instance is created and put back after every
 * test.
 */
package com.yourname.recycler;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 26 and 27: happy hours over the week, boosters over restarts and expiry. */
class BoosterTest extends ServerTest {
    /**
     * Captured before any test has changed the default zone, so restoreZone can put the real one
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @AfterEach
    void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the default time zone so that the local clock reads hour:minute; returns the local day. */
    private static int setLocalTime(int hour, int minute) {
        // The milliseconds since UTC midnight, including seconds.
        long millisOfDay = System.currentTimeMillis() % 86_400_000L;
        // The offset is the target time minus the current UTC time of day, so the local clock
        // reads exactly hour:minute:00 at this moment. At 10:00 UTC with a target of 12:55, the
        // offset is 46,500,000 − 36,000,000 = 10,500,000 ms, which is 2 h 55 min. The offset can
        // be negative, and the returned day is the local day after the shift.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60_000L - millisOfDay), "test"));
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** Writes happy hours, each given as name, day, hour and duration, and reloads. */
    private void happyHours(Object... hours) throws Exception {
        StringBuilder yml = new StringBuilder("happy_hours:\n  enabled: true\n");
        // Each happy hour takes four arguments, so the keys come out as h0, h4, h8 and so on.
        for (int i = 0; i < hours.length; i += 4) {
            // Every happy hour uses multiplier 2.0, which is why the outputs show +100%.
            yml.append("  h").append(i).append(":\n    name: ").append(hours[i]).append("\n    multiplier: 2.0\n")
                    .append("    day_of_week: ").append(hours[i + 1]).append("\n    hour: ").append(hours[i + 2])
                    .append("\n    duration_minutes: ").append(hours[i + 3]).append('\n');
        }
        write("boosters.yml", yml.toString());
        run("reload");
    }

    @Test
    void happyHourStartsTheServerBoosterForItsWholeDurationAndIsAnnouncedBefore() throws Exception {
        int day = setLocalTime(12, 55);
        run("join Steve");
        // At 12:55, Long Lunch (11:00 for 120 minutes) is running until 13:00, and Tea Time starts
        // at 13:00.
        happyHours("Long Lunch", day, 11, 120, "Tea Time", day, 13, 60);
        assertHas(run("tick 20", "/recycler boosters"), "[Steve] ✦ Long Lunch has been activated!",
                "Long Lunch is now active! +100% recycling value for the next 120 minutes!",
                "Server booster: Long Lunch (+100%)", "Long Lunch: ACTIVE NOW! (+100%)", "Tea Time: Next: ");
        // After more ticks, the five-minute warning for Tea Time is broadcast.
        assertHas(run("tick 1200"), "[Steve] ✦ Tea Time starts in 5 minutes! Get ready to recycle!");
    }

    @Test
    void happyHourIsActiveOnlyOnItsDayFromItsStartForItsDuration() throws Exception {
        int day = setLocalTime(13, 30);
        // At 13:30, Ended ran from 11:00 to 13:00, Running lasts until 13:45, and Later starts at
        // 14:00. day % 7 + 1 is the next day, wrapping Saturday (7) to Sunday (1).
        happyHours("Ended", day, 11, 120, "Running", day, 13, 45, "Later", day, 14, 60, "Tomorrow", day % 7 + 1, 13, 60);
        assertHas(run("join Steve", "/recycler boosters"), "Ended: Next: ", "Running: ACTIVE NOW!", "Later: Next: ", "Tomorrow: Next: ");
    }

    @Test
    void boostersSurviveARestartAndExpiredOnesStopCounting() throws Exception {
        run("join Steve", "join Alex", "console recycleradmin booster player Steve 2 30", "console recycleradmin booster server Event 1.5 60");
        // Both boosters survive the reload. The personal one shows 29:xx left, the server one
        // 00:5x, and the total is 2 × 1.5 = 3.00x.
        assertHas(run("reload", "as Steve", "/recycler boosters"), "Your personal booster: +100% (Expires in: 2",
                "Server booster: Event (+50%) (Expires in: 00:5", "Total multiplier: 3.00x");
        long now = System.currentTimeMillis();
        String alex = player("Alex").getUniqueId().toString();
        String steve = player("Steve").getUniqueId().toString();
        // Alex's entry expires in 30 seconds and Steve's expired a second ago; the file now has no
        // server booster at all.
        write("boosters.yml", "players:\n  " + alex + ":\n    multiplier: 3.0\n    expiration_time: " + (now + 30_000)
                + "\n  " + steve + ":\n    multiplier: 2.0\n    expiration_time: " + (now - 1000) + "\n");
        // After this reload Alex shows no personal booster, and the total is back to 1.00x.
        assertHas(run("reload", "as Alex", "/recycler boosters"), "Your personal booster: None", "Total multiplier: 1.00x");
        run("tick 20");
        // One second of ticks later, both UUIDs have been removed from the file.
        assertLacks(file("boosters.yml"), alex, steve);
    }
}
