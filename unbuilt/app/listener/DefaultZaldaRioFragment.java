package app.listener;

public class DefaultZaldaRioFragment extends BaseEarSettingFragment {
    /**
     * This fragment always uses mode type 0.
     */
    @Override
    public int getModeType() {
        return 0;
    }
}
