/*
 * Static helpers for the hearing enhancement screens: lookup tables from description ids to string
 * resources, a radar chart data builder, and a search of stored records for a matching restore
 * description. There are also small random, time and whitelist helpers. The static initializer
 * fills the tables once. Description ids 1 to 20 fall into the low (1–6), middle (7–12) and high
 * (13–20) bands held in the three id arrays. Resource lookups go through the application context,
 * so that context must be set before they run.
 */
package app.briromex;

import android.util.SparseIntArray;

import com.coloros.oppopods.R;
import com.github.mikephil.charting.data.RadarEntry;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import util.AppContext;

public class BriroMexUtils {
    /**
     * Maps description ids 1 to 20 to the standard description strings.
     */
    public static final SparseIntArray describeResIds;
    /**
     * Maps band index 0, 1 and 2 to the low, medium and high frequency names.
     */
    public static final SparseIntArray frequencyNameResIds;
    /**
     * Uses the same ids as describeResIds, mapped to the gold variants of the descriptions.
     */
    public static final SparseIntArray goldDescribeResIds;
    /**
     * Maps each of the 20 ids to an intro string; several ids in a band share one intro.
     */
    public static final SparseIntArray goldIntroResIds;
    /**
     * Ids 13 to 20, the high band.
     */
    public static final int[] highBandIds;
    /**
     * Ids 1 to 6, the low band.
     */
    public static final int[] lowBandIds;
    /**
     * Ids 7 to 12, the middle band.
     */
    public static final int[] midBandIds;
    public static int animatorHashCode;

    /**
     * The enhancement plan tips describe the plan of the newer hearing enhancement: they are hidden
     * for a product whose whitelist entry does not offer it, or that has no entry.
     */
    public static boolean isPlanTipsHidden(String productId) {
        diagnosis.ProductConfig config = app.zaldario.WhitelistRepository.getInstance().getWhitelistByKey(productId, "");
        return config == null || config.getFunction() == null
                || !util.EarphoneUtils.isSupported(config.getFunction().getHearingEnhancementNew());
    }

    /** The time as text in the given pattern (a record's default name, e.g. "2024/05/01 09:30"). */
    public static String formatDateTime(java.time.LocalDateTime time, String pattern) {
        return time.format(java.time.format.DateTimeFormatter.ofPattern(pattern, java.util.Locale.getDefault()));
    }

    /**
     * Returns the absolute value of an int drawn from a SHA1PRNG generator; if that generator
     * cannot be obtained, the result is 0.
     */
    public static int secureRandomInt() {
        int value;
        try {
            value = SecureRandom.getInstance("SHA1PRNG").nextInt();
        } catch (Exception unused) {
            value = 0;
        }
        return Math.abs(value);
    }

    /**
     * Builds one radar entry per frequency, in the order of frequencies: y = value × scale ÷
     * divisor + base y, raised to minValue when lower. For example, value 6, scale 2, divisor 4
     * and base y 10 give 13, and with minValue 15 the entry gets 15. baseEntries must hold an
     * entry at every index of frequencies, and divisors must have a key for every frequency that
     * has a value.
     */
    public static List<RadarEntry> buildRadarEntries(Map<Float, Double> values, List<RadarEntry> baseEntries, List<Float> frequencies, float scale, float minValue, Map<Float, Float> divisors) {
        // A null values map or null frequency list yields null rather than an empty list.
        if (values == null || frequencies == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < frequencies.size(); i++) {
            Float frequency = frequencies.get(i);
            double baseY = baseEntries.get(i).getY();
            Double value = values.get(frequency);
            RadarEntry radarEntry = null;
            // A frequency without a value adds a null entry, so each index still lines up with its
            // frequency.
            if (value != null) {
                // Widening to double and narrowing back gives the same float, so the divisor
                // lookup uses the original frequency key.
                double frequencyValue = frequency;
                double result = ((value.doubleValue() * scale) / divisors.get(Float.valueOf((float) frequencyValue)).floatValue()) + baseY;
                if (result < minValue) {
                    result = minValue;
                }
                radarEntry = new RadarEntry((float) result);
            }
            arrayList.add(radarEntry);
        }
        return arrayList;
    }

    /** Returns the restore description id of a stored entity with the same detection data, or 0. */
    public static int findRestoreDesId(HearingEnhancementEntity hearingEnhancementEntity) {
        boolean matches;
        // Two detection lists match when they have the same length and, at each index, equal
        // device type, type and dB value; the stored record must also have a positive restore id.
        if (hearingEnhancementEntity.getData() != null) {
            List<HearingDetectInfoDTO> hearingEnhancementList = hearingEnhancementEntity.getData().getHearingEnhancementList();
            if (hearingEnhancementList == null) {
                return 0;
            }
            // Only records stored for the same device address are compared, and the first match in
            // the repository's order wins.
            List<HearingEnhancementEntity> entities = BriroMexRepository.getInstance().getEntitiesByAddress(hearingEnhancementEntity.getAddress());
            if (entities != null && !entities.isEmpty()) {
                for (HearingEnhancementEntity hearingEnhancementEntity2 : entities) {
                    BriroMexDataDTO data = hearingEnhancementEntity2.getData();
                    if (data != null && data.getHearingEnhancementList() != null) {
                        List<HearingDetectInfoDTO> hearingEnhancementList2 = data.getHearingEnhancementList();
                        if (hearingEnhancementList2 != null && hearingEnhancementList.size() == hearingEnhancementList2.size()) {
                            int i = 0;
                            while (true) {
                                if (i < hearingEnhancementList.size()) {
                                    if (hearingEnhancementList.get(i).getDeviceType() == hearingEnhancementList2.get(i).getDeviceType() && hearingEnhancementList.get(i).getType() == hearingEnhancementList2.get(i).getType() && hearingEnhancementList.get(i).getDbValue() == hearingEnhancementList2.get(i).getDbValue() && data.getRestoreDesId() > 0) {
                                        i++;
                                    } else {
                                        matches = false;
                                        break;
                                    }
                                } else {
                                    matches = true;
                                    break;
                                }
                            }
                            // A record that fails any check is skipped and the search moves on;
                            // with no match the method falls through to 0.
                            if (matches) {
                                return data.getRestoreDesId();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Looks up the description string for an id in the gold or standard table. SparseIntArray.get
     * returns 0 for an unknown id, which yields null.
     */
    public static String getDescription(int id, boolean gold) {
        int resId;
        if (gold) {
            resId = goldDescribeResIds.get(id);
        } else {
            resId = describeResIds.get(id);
        }
        if (resId > 0) {
            return AppContext.context.getResources().getString(resId);
        }
        return null;
    }

    /**
     * Returns min when the range is empty (min ≥ max), otherwise a value from min inclusive to max
     * exclusive. For example, (1, 4) gives 1, 2 or 3, and (5, 2) gives 5. Any exception gives 0.
     */
    public static int randomInRange(int min, int max) {
        try {
            return min >= max ? min : ThreadLocalRandom.current().nextInt(min, max);
        } catch (Exception unused) {
            return 0;
        }
    }

    static {
        // The three band arrays are filled with consecutive ids, 1–6, 7–12 and 13–20, matching the
        // keys of the description tables.
        int[] lowIds = new int[6];
        for (int i = 0; i < 6; i++) {
            lowIds[i] = i + 1;
        }
        lowBandIds = lowIds;
        int[] midIds = new int[6];
        for (int i = 0; i < 6; i++) {
            midIds[i] = i + 7;
        }
        midBandIds = midIds;
        int[] highIds = new int[8];
        for (int i = 0; i < 8; i++) {
            highIds[i] = i + 13;
        }
        highBandIds = highIds;
        // The four tables are filled below; a key with no entry reads as 0 from SparseIntArray.
        SparseIntArray sparseIntArray = new SparseIntArray();
        describeResIds = sparseIntArray;
        SparseIntArray sparseIntArray2 = new SparseIntArray();
        frequencyNameResIds = sparseIntArray2;
        SparseIntArray sparseIntArray3 = new SparseIntArray();
        goldDescribeResIds = sparseIntArray3;
        SparseIntArray sparseIntArray4 = new SparseIntArray();
        goldIntroResIds = sparseIntArray4;
        sparseIntArray.put(1, R.string.melody_ui_hearing_enhancement_describe_low_strength_power);
        sparseIntArray.put(2, R.string.melody_ui_hearing_enhancement_describe_low_full_thick);
        sparseIntArray.put(3, R.string.melody_ui_hearing_enhancement_describe_low_surging_feeling);
        sparseIntArray.put(4, R.string.melody_ui_hearing_enhancement_describe_low_rhythm_sensation);
        sparseIntArray.put(5, R.string.melody_ui_hearing_enhancement_describe_low_speed);
        sparseIntArray.put(6, R.string.melody_ui_hearing_enhancement_describe_low_strength);
        sparseIntArray.put(7, R.string.melody_ui_hearing_enhancement_describe_middle_warm_feeling);
        sparseIntArray.put(8, R.string.melody_ui_hearing_enhancement_describe_middle_softness);
        sparseIntArray.put(9, R.string.melody_ui_hearing_enhancement_describe_middle_liveness);
        sparseIntArray.put(10, R.string.melody_ui_hearing_enhancement_describe_middle_satiety);
        sparseIntArray.put(11, R.string.melody_ui_hearing_enhancement_describe_middle_third_dimension);
        sparseIntArray.put(12, R.string.melody_ui_hearing_enhancement_describe_middle_atmosphere);
        sparseIntArray.put(13, R.string.melody_ui_hearing_enhancement_describe_high_sense_of_extension);
        sparseIntArray.put(14, R.string.melody_ui_hearing_enhancement_describe_high_delicate_feeling);
        sparseIntArray.put(15, R.string.melody_ui_hearing_enhancement_describe_high_brightness);
        sparseIntArray.put(16, R.string.melody_ui_hearing_enhancement_describe_high_clear_feeling);
        sparseIntArray.put(17, R.string.melody_ui_hearing_enhancement_describe_high_sense_of_penetration);
        sparseIntArray.put(18, R.string.melody_ui_hearing_enhancement_describe_high_permeability);
        sparseIntArray.put(19, R.string.melody_ui_hearing_enhancement_describe_high_sense_of_detail);
        sparseIntArray.put(20, R.string.melody_ui_hearing_enhancement_describe_high_sense_of_clarity);
        sparseIntArray2.put(0, R.string.melody_ui_hearing_enhancement_low_frequency);
        sparseIntArray2.put(1, R.string.melody_ui_hearing_enhancement_medium_frequency);
        sparseIntArray2.put(2, R.string.melody_ui_hearing_enhancement_high_frequency);
        // Gold descriptions use the same ids 1 to 20 as the standard table.
        sparseIntArray3.put(1, R.string.melody_common_gold_hearing_des_low_strength_power);
        sparseIntArray3.put(2, R.string.melody_common_gold_hearing_des_low_full_thick);
        sparseIntArray3.put(3, R.string.melody_common_gold_hearing_des_low_surging_feeling);
        sparseIntArray3.put(4, R.string.melody_common_gold_hearing_des_low_rhythm_sensation);
        sparseIntArray3.put(5, R.string.melody_common_gold_hearing_des_low_speed);
        sparseIntArray3.put(6, R.string.melody_common_gold_hearing_des_low_strength);
        sparseIntArray3.put(7, R.string.melody_common_gold_hearing_des_middle_warm_feeling);
        sparseIntArray3.put(8, R.string.melody_common_gold_hearing_des_middle_softness);
        sparseIntArray3.put(9, R.string.melody_common_gold_hearing_des_middle_liveness);
        sparseIntArray3.put(10, R.string.melody_common_gold_hearing_des_middle_satiety);
        sparseIntArray3.put(11, R.string.melody_common_gold_hearing_des_middle_third_dimension);
        sparseIntArray3.put(12, R.string.melody_common_gold_hearing_des_middle_atmosphere);
        sparseIntArray3.put(13, R.string.melody_common_gold_hearing_des_high_sense_of_extension);
        sparseIntArray3.put(14, R.string.melody_common_gold_hearing_des_high_delicate_feeling);
        sparseIntArray3.put(15, R.string.melody_common_gold_hearing_des_high_brightness);
        sparseIntArray3.put(16, R.string.melody_common_gold_hearing_des_high_clear_feeling);
        sparseIntArray3.put(17, R.string.melody_common_gold_hearing_des_high_sense_of_penetration);
        sparseIntArray3.put(18, R.string.melody_common_gold_hearing_des_high_permeability);
        sparseIntArray3.put(19, R.string.melody_common_gold_hearing_des_high_sense_of_detail);
        sparseIntArray3.put(20, R.string.melody_common_gold_hearing_des_high_sense_of_clarity);
        // Intro strings are shared: ids 1, 3 and 6 all map to the first low intro, and ids 18 to
        // 20 to the fifth high intro.
        sparseIntArray4.put(1, R.string.melody_common_gold_hearing_des_low_intro1);
        sparseIntArray4.put(2, R.string.melody_common_gold_hearing_des_low_intro2);
        sparseIntArray4.put(3, R.string.melody_common_gold_hearing_des_low_intro1);
        sparseIntArray4.put(4, R.string.melody_common_gold_hearing_des_low_intro3);
        sparseIntArray4.put(5, R.string.melody_common_gold_hearing_des_low_intro3);
        sparseIntArray4.put(6, R.string.melody_common_gold_hearing_des_low_intro1);
        sparseIntArray4.put(7, R.string.melody_common_gold_hearing_des_middle_intro1);
        sparseIntArray4.put(8, R.string.melody_common_gold_hearing_des_middle_intro1);
        sparseIntArray4.put(9, R.string.melody_common_gold_hearing_des_middle_intro2);
        sparseIntArray4.put(10, R.string.melody_common_gold_hearing_des_middle_intro3);
        sparseIntArray4.put(11, R.string.melody_common_gold_hearing_des_middle_intro2);
        sparseIntArray4.put(12, R.string.melody_common_gold_hearing_des_middle_intro2);
        sparseIntArray4.put(13, R.string.melody_common_gold_hearing_des_high_intro1);
        sparseIntArray4.put(14, R.string.melody_common_gold_hearing_des_high_intro2);
        sparseIntArray4.put(15, R.string.melody_common_gold_hearing_des_high_intro3);
        sparseIntArray4.put(16, R.string.melody_common_gold_hearing_des_high_intro3);
        sparseIntArray4.put(17, R.string.melody_common_gold_hearing_des_high_intro4);
        sparseIntArray4.put(18, R.string.melody_common_gold_hearing_des_high_intro5);
        sparseIntArray4.put(19, R.string.melody_common_gold_hearing_des_high_intro5);
        sparseIntArray4.put(20, R.string.melody_common_gold_hearing_des_high_intro5);
    }
}
