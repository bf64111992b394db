/*
 * An empty view model that adds nothing to BaseViewModel.
 */
package app.earphone

import ui.base.BaseViewModel

class EarphoneViewModel : BaseViewModel()
