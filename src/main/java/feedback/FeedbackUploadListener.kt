/*
 * Registered as the feedback SDK's upload listener during initFeedbackHelper.
 */
package feedback

import com.customer.feedback.sdk.FeedbackHelper

class FeedbackUploadListener : FeedbackHelper.UploadListener
