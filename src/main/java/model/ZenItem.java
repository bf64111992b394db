/*
 * Only info is set by the constructor. selected and loading start false and change only by writing
 * the fields.
 */
package model;

import scene.SceneInfo;

/**
 * One cell of the zen scene grid: the scene, whether the user picked it, and whether its audio is
 * being downloaded.
 */
public class ZenItem {
    public SceneInfo info;
    public boolean selected;
    public boolean loading;

    public ZenItem(SceneInfo info) {
        this.info = info;
    }
}
