/*
 * Holds three nullable, mutable ear resource path strings on a BeanCopier base.
 */
package app.wellevel

import diagnosis.BeanCopier

class EarResPaths(
    var mLeftEarResPath: String?,
    var mRightEarResPath: String?,
    var mEarResPath: String?
) : BeanCopier()
