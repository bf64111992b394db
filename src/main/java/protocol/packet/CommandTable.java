/*
 * Static lookup data made of command codes: FEATURES is a table of code rows, and knownCommands
 * and secondaryCommands are fixed sets. Rows have no names, so they are reached only by index. A
 * code can appear in several rows and sets at once.
 */
package protocol.packet;

import java.util.Set;

public class CommandTable {

    /**
     * Rows vary in length and some are empty, so a reader must handle anywhere from zero to
     * several entries. For example, FEATURES[3] is {264, 1025, 1046} and FEATURES[12] is empty,
     * while 1037 sits in both row 19 and row 31.
     */
    public static final int[][] FEATURES =
            new int[][] {
                    new int[] {261},
                    new int[] {262},
                    new int[] {263},
                    new int[] {264, 1025, 1046},
                    new int[] {265},
                    new int[] {1024},
                    new int[] {1026},
                    new int[] {1027},
                    new int[] {268, 1028},
                    new int[] {1029},
                    new int[] {1030, 271},
                    new int[] {1031},
                    new int[] {},
                    new int[] {1032},
                    new int[] {1033},
                    new int[] {},
                    new int[] {},
                    new int[] {276},
                    new int[] {},
                    new int[] {1038, 1037, 277, 278},
                    new int[] {1039},
                    new int[] {1040, 281},
                    new int[] {517},
                    new int[] {3840},
                    new int[] {},
                    new int[] {280, 1041},
                    new int[] {282, 1042},
                    new int[] {284, 1043},
                    new int[] {},
                    new int[] {274, 1035},
                    new int[] {286, 287, 1045},
                    new int[] {1037},
                    new int[] {},
                    new int[] {289, 1047},
                    new int[] {290, 1048},
                    new int[] {},
                    new int[] {285, 1044},
                    new int[] {291, 1050},
                    new int[] {292, 1051},
                    new int[] {293, 1052, 295, 1053, 1055},
                    new int[] {1057, 35, 36, 34, 294, 297},
                    new int[] {61185},
                    new int[] {61186},
                    new int[] {61187, 1054},
                    new int[] {1056},
                    new int[] {28},
                    new int[] {},
                    new int[] {1058, 298},
                    new int[] {61188},
                    new int[] {1059, 299},
                    new int[] {},
                    new int[] {1060},
                    new int[] {61190}
            };

    /**
     * Set.of gives an unmodifiable set and throws IllegalArgumentException on a duplicate element,
     * so listing a code twice makes class initialisation fail. Calling contains(null) throws
     * NullPointerException.
     */
    public static final Set<Integer> knownCommands = Set.of( //
            256,
            257,
            258,
            259,
            260,
            267,
            3840,
            3844,
            269,
            3843,
            262);

    /**
     * The same Set.of rules hold here. 3840 and 3844 are in both sets, and 3840 also forms row 23
     * of FEATURES.
     */
    public static final Set<Integer> secondaryCommands = Set.of( //
            1038,
            1037,
            1041,
            1045,
            1047,
            289,
            1029,
            3840,
            3841,
            3842,
            3844,
            3845);
}
