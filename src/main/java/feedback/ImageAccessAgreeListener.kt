/*
 * Image-access consent listener given to the SDK whenever feedback opens.
 */
package feedback

import com.customer.feedback.sdk.FeedbackHelper

class ImageAccessAgreeListener : FeedbackHelper.ImageAccessAgreeStatusListener
