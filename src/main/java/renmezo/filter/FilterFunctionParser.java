/*
 * A static-only utility that filters the rules in two passes over the same list. The first pass
 * collects the funTypes that have a rule naming this earphone. The second keeps those named rules,
 * and keeps nameless rules only for funTypes with no named rule. GameModeType lists the funType
 * strings together with their tracking ids.
 */
package renmezo.filter;

import android.text.TextUtils;

import diagnosis.ProductConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks, from the LE-audio filter rules of the whitelist (DiagnosisConfig.leAllFilterFunctions),
 * the rules that apply to one earphone name.
 */
public final class FilterFunctionParser {

    /**
     * Functions that may need SPP over LE. value is the funType written in the filter rules, id is
     * the number recorded by the LE-connect-SPP tracking.
     */
    public enum GameModeType {
        AUTO_SWITCH_LINK("AutoSwitchLink", 1),
        FIRMWARE_UPDATE("firmwareUpdate", 2),
        PERSONAL_TONE("personalTone", 3),
        COLLECT_LOGS("collectLogs", 4),
        SOUND_RECORD("soundRecord", 5),
        GOLD_HEARING("goldHearing", 6),
        CHANNEL_SWITCH("channelSwitch", 7),
        TELRA_LOR("telraLor", 8);

        public final String value;
        public final int id;

        GameModeType(String value, int id) {
            this.value = value;
            this.id = id;
        }
    }

    private FilterFunctionParser() {
    }

    /**
     * Rules written for this exact name win; a rule without a name applies to every earphone, but
     * only for a funType that has no rule of its own for this name. The order of the input is kept.
     * Returns an empty list for an empty name or list.
     */
    public static List<ProductConfig.FilterFunction> parseFilterFunctions(String name, List<ProductConfig.FilterFunction> all) {
        List<ProductConfig.FilterFunction> result = new ArrayList<>();
        if (TextUtils.isEmpty(name) || all == null || all.isEmpty()) {
            return result;
        }
        // For name A, take rules (A, x), (nameless, x) and (nameless, y). ownTypes becomes {x} and
        // the result is (A, x) then (nameless, y), because the nameless x rule is dropped.
        Set<String> ownTypes = new HashSet<>();
        for (ProductConfig.FilterFunction function : all) {
            // name is non-empty here, so a rule with a null or empty name never counts as naming
            // this earphone.
            if (function != null && TextUtils.equals(name, function.getName())) {
                ownTypes.add(function.getFunctionType());
            }
        }
        for (ProductConfig.FilterFunction function : all) {
            // Null entries are skipped in both passes.
            if (function == null) {
                continue;
            }
            if (TextUtils.equals(name, function.getName())) {
                result.add(function);
            } else if (TextUtils.isEmpty(function.getName()) && !ownTypes.contains(function.getFunctionType())) {
                result.add(function);
            }
        }
        return result;
    }
}
