/*
 * Report of type 1009 carrying one boolean, stored both in its field and under "debug" in the
 * inherited params map.
 */
package app.report;

import android.content.Context;

public class FlagReport extends BaseReport {
    public boolean flag = false;

    public FlagReport(Context context, boolean flag) {
        super(context);
        this.flag = flag;
        // Put in params at construction only, so a later change to the field does not reach the
        // map.
        params.put("debug", flag);
    }

    @Override
    public String toString() {
        return "type is :1009\n" +
                "flag is :" + flag + "\n";
    }

    @Override
    public int getType() {
        return 1009;
    }
}
