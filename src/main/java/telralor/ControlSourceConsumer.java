/*
 * Reads the File handed to accept as JSON into a DetailSourceInfo and pushes it into the view
 * model's control_source live data. When debug logging is on, it first logs the captured device
 * address and colorId.
 */
package telralor;

import app.helper.FileJsonReader;
import app.bluetooth.MiscUtils;
import app.model.card.DetailSourceInfo;
import util.Logger2;

import java.io.File;
import java.util.function.Consumer;

public final class ControlSourceConsumer implements Consumer {
   public final TelraLorViewModel viewModel;
   public final String address;
   public final int colorId;

   @Override
   public final void accept(Object value) {
      TelraLorViewModel model = this.viewModel;
      String address = this.address;
      int colorId = this.colorId;
      // The raw Consumer type gives no compile-time check, so any value that is not a File fails
      // here with ClassCastException.
      File file = (File) value;
      DetailSourceInfo sourceInfo = FileJsonReader.readJson(file, DetailSourceInfo.class);
      if (Logger2.debugEnabled) {
         Logger2.logDebug("TelraLorViewModel",
                 MiscUtils.buildMessage("requestControlSource.updateValue ", address, " colorId=", colorId, ", source:").append(sourceInfo).toString());
      }
      model.control_source.updateValue(sourceInfo);
   }

   public ControlSourceConsumer(TelraLorViewModel viewModel, String address, int colorId) {
      this.viewModel = viewModel;
      this.address = address;
      this.colorId = colorId;
   }
}
