/*
 * Contract for a chart point with x and y coordinates as doubles.
 */
package com.coloros.oppopods.settings.functionlist.detection.graph;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

public interface DataPointInterface extends ConfigInfo {

    double getX();

    double getY();
}
