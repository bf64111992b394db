/*
 * Reacts to SPP connection events for the fit-detection screen. While connecting, it disables the
 * detect button. On a successful connection to the fragment's own address, it cancels any earlier
 * detection request, starts a new one through the earphone repository and switches the screen into
 * its detecting state. Any other result, including a success for a different address, re-enables
 * the button so the user can retry. All state is read and written on the fragment reached through
 * the host reference.
 */
package telralor;

import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyThreads;
import firmware.CallbackHandler;
import renmezo.filter.RenmeZoSppConnector;
import util.Logger2;

public class TelraLorConnectListener implements RenmeZoSppConnector.ConnectCallback {
   public final TelraLorFragment.TelraLorFragmentRef host;

   public TelraLorConnectListener(TelraLorFragment.TelraLorFragmentRef host) {
      this.host = host;
   }

   @Override
   public void onConnecting(String address) {
      this.host.fragment.detectButton.setEnabled(false);
   }

   @Override
   public void onConnectResult(String address, int status) {
      Logger2.d("TelraLorFragment", "m_spp_le.onConnectResult.doTelraLor, status: " + status + ", addr: " + address, null);
      // Start fit detection once the expected device reports a successful connection
      if (TextUtils.equals(address, this.host.fragment.address) && status == 0) {
         TelraLorFragment.TelraLorFragmentRef ref = this.host;
         CompletableFuture<SetCommandDTO> future = ref.fragment.telraLorFuture;
         // Cancelling the previous future before overwriting the field means the fragment tracks
         // at most one detection request.
         if (future != null) {
            future.cancel(true);
         }

         TelraLorFragment fragment = ref.fragment;
         fragment.telraLorFuture = EarphoneRepository.getInstance().startTelraLor(fragment.address);
         // Callbacks attach to the future just stored, not to the cancelled one.
         // A refused start (status != 0) ends the test as failed, like an exception does.
         ref.fragment.telraLorFuture.thenAccept(result -> {
            if (result == null || result.getSetCommandStatus() != 0) {
               // The future may complete off the main thread, so the panel update is posted to the
               // main thread.
               MelodyThreads.runOnMainThread(() -> ref.fragment.updateCompletePanel(null));
            }
         }).exceptionally(new CallbackHandler(ref, 11));
         ref.fragment.detectButton.setEnabled(false);
         ref.fragment.detectButton.setVisibility(0);
         ref.fragment.detectButton.setText(R.string.melody_ui_fit_detection_btn_detecting);
         ref.fragment.tipsView.setTitle(R.string.melody_ui_fit_detection_btn_detecting_tips);
         // Visibility 4 is View.INVISIBLE, so the old result views keep their layout space while
         // hidden, and the 0 above is View.VISIBLE.
         ref.fragment.resultSummaryView.setVisibility(4);
         ref.fragment.firstResultView.setVisibility(4);
         ref.fragment.secondResultView.setVisibility(4);
         ref.fragment.leftDeviceTag.setImageResource(R.drawable.melody_ui_fit_detection_left_device_tag_normal);
         ref.fragment.rightDeviceTag.setImageResource(R.drawable.melody_ui_fit_detection_right_device_tag_normal);
         ref.fragment.detectingAnimator.start();
      } else {
         this.host.fragment.detectButton.setEnabled(true);
      }
   }
}
