package app.wellevel;

import app.model.card.ConnectedState;

import diagnosis.BeanCopier;

/**
 * 触控说明信息使用实体
 *
 */
public final class WelleVelStep extends BeanCopier {
    private String mAction;
    private ConnectedState mAnimation;
    /**
     * Defaults to 1 when no button count is ever set.
     */
    private int mButton = 1;
    private String mEarType;
    private String mFunction;
    /**
     * Starts as an empty string, so getGuideHint never returns null unless setGuideHint(null) is
     * called. The other String fields start as null.
     */
    private String mGuideHint = "";
    /**
     * Stays 0 if never set.
     */
    private int mGuideStepCode;
    private String mIntro;
    private String mTitle;

    /**
     * 获取操作动作
     *
     * @return 操作动作
     */
    public String getAction() {
        return mAction;
    }

    /**
     * 获取耳机动画
     *
     * @return 耳机动画
     */
    public ConnectedState getAnimation() {
        return mAnimation;
    }

    /**
     * 获取按钮个数
     *
     * @return 按钮个数
     */
    public int getButton() {
        return mButton;
    }

    /**
     * 获取控制耳
     *
     * @return 控制耳
     */
    public String getEarType() {
        return mEarType;
    }

    /**
     * 获取功能
     *
     * @return 功能
     */
    public String getFunction() {
        return mFunction;
    }

    /**
     * 获取引导提示
     *
     * @return 引导提示
     */
    public String getGuideHint() {
        return mGuideHint;
    }

    /**
     * 获取指导标识符
     *
     * @return 指导标识符
     */
    public int getGuideStepCode() {
        return mGuideStepCode;
    }

    /**
     * 获取简介
     *
     * @return 简介
     */
    public String getIntro() {
        return mIntro;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置操作动作
     *
     * @param action 操作动作
     */
    public void setAction(String action) {
        mAction = action;
    }

    /**
     * 设置耳机动画
     *
     * @param animation 耳机动画
     */
    public void setAnimation(ConnectedState animation) {
        mAnimation = animation;
    }

    /**
     * 设置按钮个数
     *
     * @param numButton 按钮个数
     */
    public void setButton(int numButton) {
        // There is no range check, so zero or negative counts are stored unchanged.
        mButton = numButton;
    }

    /**
     * 设置控制耳
     *
     * @param earType 控制耳
     */
    public void setEarType(String earType) {
        mEarType = earType;
    }

    /**
     * 设置功能
     *
     * @param function 功能
     */
    public void setFunction(String function) {
        mFunction = function;
    }

    /**
     * 设置引导提示
     *
     * @param guideHint 引导提示
     */
    public void setGuideHint(String guideHint) {
        // Null is stored as given and replaces the empty-string default.
        mGuideHint = guideHint;
    }

    /**
     * 设置指导标识符
     *
     * @param guideStepCode 指导标识符
     */
    public void setGuideStepCode(int guideStepCode) {
        // Any int is accepted, including duplicates of another step's code.
        mGuideStepCode = guideStepCode;
    }

    /**
     * 设置简介
     *
     * @param intro 简介
     */
    public void setIntro(String intro) {
        mIntro = intro;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        mTitle = title;
    }
}
