/*
 * A concrete enter record that adds nothing to the base class.
 */
package com.oplus.melody.common.addon

class MelodyAppEnterInfo(targetName: String) : MelodyAppSwitchInfo(targetName)
