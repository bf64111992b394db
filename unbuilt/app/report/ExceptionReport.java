/*
 * Report of type 1004 holding an exception message, how often it occurred and a time, which
 * toString prints as labelled lines.
 */
package app.report;

import android.content.Context;

public class ExceptionReport extends BaseReport {

    public long time;
    public int count;
    public String message;

    public ExceptionReport(Context context) {
        super(context);
    }

    @Override
    public String toString() {
        return "exception is :" + message + "\n" +
                "count is :" + count + "\n" +
                "time is :" + time + "\n";
    }

    @Override
    public int getType() {
        return 1004;
    }
}
