package renmezo.filter;

/**
 * The type comes from the last constructor argument (which connect step reported). Every type
 * reports onConnectResult with the address and status, and a null callback makes the task do nothing.
 */
public final class CallbackTask implements Runnable {
    public final int type;
    public final RenmeZoSppConnector.ConnectCallback callback;
    public final int id;
    public final String text;

    public CallbackTask(RenmeZoSppConnector.ConnectCallback connectCallback, String text, int id, int type) {
        this.type = type;
        this.callback = connectCallback;
        this.text = text;
        this.id = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                RenmeZoSppConnector.ConnectCallback connectCallback = this.callback;
                String str = this.text;
                int i10 = this.id;
                if (connectCallback != null) {
                    connectCallback.onConnectResult(str, i10);
                    return;
                }
                return;
            default:
                RenmeZoSppConnector.ConnectCallback connectCallback2 = this.callback;
                String str2 = this.text;
                int i11 = this.id;
                if (connectCallback2 != null) {
                    connectCallback2.onConnectResult(str2, i11);
                    return;
                }
                return;
        }
    }
}
