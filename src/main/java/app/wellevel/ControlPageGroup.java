/*
 * Carries a list of guide steps alongside everything inherited from EarDeviceInfo; the getter
 * hands back the stored list reference and the setter keeps the caller's list as given.
 */
package app.wellevel;

import app.model.card.EarDeviceInfo;

import java.util.List;

/**
 * 多单元左右双耳触控指引说明使用实体
 *
 */
public final class ControlPageGroup extends EarDeviceInfo {
    private List<WelleVelStep> mControlPages;

    /**
     * 获取指导步骤信息
     *
     * @return 指导步骤信息
     */
    public List<WelleVelStep> getControlPages() {
        return this.mControlPages;
    }

    /**
     * 设置指导步骤信息
     *
     * @param controlPages 指导步骤信息
     */
    public void setControlPages(List<WelleVelStep> controlPages) {
        this.mControlPages = controlPages;
    }
}
