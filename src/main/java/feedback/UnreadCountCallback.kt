/*
 * Posts the SDK's unread count, possibly null, into unreadCountLiveData.
 */
package feedback

import com.customer.feedback.sdk.FeedbackHelper

class UnreadCountCallback : FeedbackHelper.DataCallBack<Int> { override fun onSuccess(data: Int?) = FeedbackRepository.unreadCountLiveData.postValue(data) }
