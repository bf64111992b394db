package com.oplus.melody.common.addon

/**
 * A concrete exit record that adds nothing to the base class.
 */
class MelodyAppExitInfo(targetName: String) : MelodyAppSwitchInfo(targetName)
