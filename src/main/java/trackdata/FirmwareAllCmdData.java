/*
 * A mutable holder for two strings with plain getters and setters. Both fields stay null until
 * set, and nothing here checks or normalizes the values.
 */
package trackdata;

/**
 * The command an earphone reports in its "all commands" statistics JSON (buried-point event
 * 1048648): which command, and on which ear. Other keys of the JSON are sent on as they are.
 */
public class FirmwareAllCmdData {
    private String cmd;
    private String earSide;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getEarSide() {
        return earSide;
    }

    public void setEarSide(String earSide) {
        this.earSide = earSide;
    }
}
