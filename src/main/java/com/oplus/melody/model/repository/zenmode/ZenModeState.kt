/*
 * Immutable record pairing an address and resId with an integer state.
 */
package com.oplus.melody.model.repository.zenmode

import diagnosis.BeanCopier

data class ZenModeState(val address: String, val resId: String, val state: Int) : BeanCopier()
