/*
 * Holds the guide's page index and page set as LiveData for GuideFragment. loadFunctionData
 * downloads the function resource for the earphone's product and colour. The result goes to a
 * DispatchConsumer asynchronously, and then to a ResultDispatcher on completion, both built with
 * this view model.
 */
package guide;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import ui.base.BaseViewModel;
import app.callbacks.DispatchConsumer;
import observer.SentinelLiveData;
import download.DownloadRepository;
import app.earphone2.ResultDispatcher;

import java.util.Locale;

/**
 * 功能指南页面视图模型
 *
 */
public final class GuideViewModel extends BaseViewModel {

    /**
     * This is created with the value 0, so the page index starts at the first page.
     */
    public final SentinelLiveData<Integer> pageIndexData = new SentinelLiveData<>(Integer.valueOf(0));

    public final SentinelLiveData<GuidePageSet> pagesData = new SentinelLiveData<>();

    public void loadFunctionData(DeviceInfo2 deviceInfo) {
        DownloadRepository downloadRepository = DownloadRepository.getInstance();
        String productId = deviceInfo.getProductId();
        int productColor = deviceInfo.getProductColor();
        int earCapability = resourceColor(productId, productColor);
        // The key is function_<productId>_<colour>. For example, product P1 with colour -1 and a
        // whitelist default of 3 requests function_P1_3.
        downloadRepository.downloadFile(
                        String.format(Locale.ENGLISH, "%s_%s_%d", "function", productId, earCapability),
                        productId,
                        earCapability,
                        "function",
                        true)
                .thenAcceptAsync(new DispatchConsumer(this, 15))
                .whenComplete(new ResultDispatcher(this, 9));
    }

    public void setPageIndex(int index) {
        this.pageIndexData.updateValue(index);
    }

    /**
     * Colour whose resources are fetched: the earphone's own colour, or the product's default
     * colour from the whitelist while the colour is unknown (negative).
     */
    static int resourceColor(String productId, int productColor) {
        // Colour 0 counts as known; only negative values fall back.
        if (productColor >= 0) {
            return productColor;
        }
        diagnosis.ProductConfig config = app.zaldario.WhitelistRepository.getInstance().getWhitelistByKey(productId, null);
        // Without a whitelist entry for the product, the colour falls back to 0.
        return config != null ? config.getDefaultColor() : 0;
    }
}
