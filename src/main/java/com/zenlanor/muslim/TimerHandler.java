/*
 * Drives the dashboard's one-second tick on the looper it is given. Each message code is a phase
 * chosen by PrayDashboard.scheduleNextUpdate. handleMessage checks whether now still lies in that
 * phase's window: if so it redraws through updateProgress, and otherwise it hands back to
 * scheduleNextUpdate to pick the next phase. updateProgress re-posts the same code after 1000 ms,
 * so one code loops until its window closes. All state lives in the dashboard's package-visible
 * lists, fields and views.
 */
package com.zenlanor.muslim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlanor.muslim.view.PrayTimeProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class TimerHandler extends Handler {

    private final PrayDashboard dashboard;

    TimerHandler(PrayDashboard dashboard, Looper looper) {
        super(looper);
        this.dashboard = dashboard;
    }

    @Override
    public final void handleMessage(Message msg) {
        long now = System.currentTimeMillis();

        switch (msg.what) {
            // Phase 0 lasts until one hour before today's time 0, e.g. time 0 at 05:00 hands off
            // at 04:00.
            case 0:
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dashboard.prayTimeMillis.get(0));
                cal.add(Calendar.HOUR_OF_DAY, -1);
                if (now >= cal.getTimeInMillis()) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 0, dashboard.progressBar);
                }
                break;
            // Phases 1, 2, 3 and 5 run until their own time has passed; an exact match still
            // ticks.
            case 1:
                if (now > dashboard.prayTimeMillis.get(1)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 1, dashboard.progressBar);
                }
                break;
            case 2:
                if (now > dashboard.prayTimeMillis.get(2)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 2, dashboard.progressBar);
                }
                break;
            case 3:
                if (now > dashboard.prayTimeMillis.get(3)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 3, dashboard.progressBar);
                }
                break;

            // Phase 4 ends 15 minutes early, e.g. time 4 at 18:00 hands off after 17:45, and phase
            // 10 covers the span from there to 18:00.
            case 4:
                cal = Calendar.getInstance();
                cal.setTimeInMillis(dashboard.prayTimeMillis.get(4));
                cal.add(Calendar.MINUTE, -15);
                if (now > cal.getTimeInMillis()) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 4, dashboard.progressBar);
                }
                break;

            case 5:
                if (now > dashboard.prayTimeMillis.get(5)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 5, dashboard.progressBar);
                }
                break;
            case 6:
                cal = Calendar.getInstance();
                // Without next-day times cal stays at now, and the guard below hands off.
                if (dashboard.nextDayTimes != null && dashboard.nextDayTimes.size() > 0) {
                    cal.setTimeInMillis(dashboard.nextDayTimes.get(0));
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                }
                // Phase 6 holds only after today's time 5 and before one hour ahead of tomorrow's
                // time 0; a missing or empty tomorrow list also hands off.
                if (now <= dashboard.prayTimeMillis.get(5) || dashboard.nextDayTimes == null
                        || dashboard.nextDayTimes.size() <= 0 || now >= cal.getTimeInMillis()) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 6, dashboard.progressBar);
                }
                break;

            // Phase 10 ticks only strictly inside the 15 minutes before today's time 4, and phase
            // 11 likewise only inside the hour before time 0.
            case 10:
                cal = Calendar.getInstance();
                cal.setTimeInMillis(dashboard.prayTimeMillis.get(4));
                cal.add(Calendar.MINUTE, -15);
                if (now <= cal.getTimeInMillis() || now >= dashboard.prayTimeMillis.get(4)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 10, dashboard.progressBar);
                }
                break;
            case 11:
                cal = Calendar.getInstance();
                cal.setTimeInMillis(dashboard.prayTimeMillis.get(0));
                cal.add(Calendar.HOUR_OF_DAY, -1);
                if (now <= cal.getTimeInMillis() || now >= dashboard.prayTimeMillis.get(0)) {
                    dashboard.scheduleNextUpdate();
                } else {
                    updateProgress(dashboard.timerHandler, 11, dashboard.progressBar);
                }
                break;
         }

     }

    // Updates the progress bar and countdown, then ticks again in one second
    private void updateProgress(Handler timerHandler, int phase, PrayTimeProgressBar progressBar) {
        long end = 0;
        long start = 0;

        long now = System.currentTimeMillis();
        Calendar cal = null;

        // In each branch, end matches the moment handleMessage hands off and start is the
        // preceding boundary; phase 6 outside its window leaves both at 0, which clears the bar.
        if (phase == 6) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(dashboard.nextDayTimes.get(0));
            cal.add(Calendar.HOUR_OF_DAY, -1);
            if (now > dashboard.prayTimeMillis.get(5) && dashboard.nextDayTimes != null
                    && dashboard.nextDayTimes.size() > 0 && now < cal.getTimeInMillis()) {
                start = dashboard.prayTimeMillis.get(phase - 1);
                end = cal.getTimeInMillis();
            }
        } else if (phase == 0) {
            // Phase 0 runs from yesterday's time 5 to one hour before today's time 0, crossing
            // midnight.
            cal = Calendar.getInstance();
            cal.setTimeInMillis(dashboard.prayTimeMillis.get(0));
            cal.add(Calendar.HOUR_OF_DAY, -1);
            start = dashboard.prevDayTimes.get(5);
            end = cal.getTimeInMillis();
        } else if (phase == 10 || phase == 11) {
            // no progress shown
            start = 0;
            end = 0;
        } else if (phase == 4) {
            // Phase 4 starts at today's time 3 and ends 15 minutes before time 4.
            start = dashboard.prayTimeMillis.get(3);
            cal = Calendar.getInstance();
            cal.setTimeInMillis(dashboard.prayTimeMillis.get(4));
            cal.add(Calendar.MINUTE, -15);
            end = cal.getTimeInMillis();
        } else {
            // Phases 1, 2, 3 and 5 span from the previous time to their own.
            start = dashboard.prayTimeMillis.get(phase - 1);
            end = dashboard.prayTimeMillis.get(phase);
        }

        long span = end - start;
        long remaining = end - now;

        // Phase 2 always takes the cleared branch, as does a zero or negative span or a passed
        // end.
        if (span > 0 && remaining > 0 && phase != 2) {
            // show progress
            int percent = (int) (100 * remaining / (int) span);
            if (percent <= 0) {
                percent = 1;
            }
            progressBar.resetMaxProgress();
            progressBar.setProgress(percent);

            SimpleDateFormat format = new SimpleDateFormat("H:mm:ss");
            // Formatting the remaining milliseconds as a date in GMT+0 prints them as a duration,
            // e.g. 3,600,000 gives "-1:00:00"; the H field runs 0 to 23, so the display assumes
            // less than a day remains.
            format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            dashboard.countdownText.setText("-" + format.format(new Date(remaining)));

            // Only the first drawn frame after a refresh animates; later ticks set the value
            // directly.
            if (dashboard.firstFrame) {
                dashboard.firstFrame = false;
                progressBar.animateProgress(percent);
            }
        } else {
            // The countdown text is left as last set, e.g. the time shown by showNextPray for
            // phases 2, 10 and 11.
            progressBar.resetMaxProgress();
            progressBar.setProgress(0);
        }

        // Removing before posting leaves exactly one pending message for this code.
        timerHandler.removeMessages(phase);
        timerHandler.sendEmptyMessageDelayed(phase, 1000);
    }

}
