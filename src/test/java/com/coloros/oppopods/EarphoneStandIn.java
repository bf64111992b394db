// Stands in for the earphone device: the earbuds and case at the far end of the app's RFCOMM link.
package com.coloros.oppopods;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import protocol.packet.CommandTable;

/**
 * An earphone as the app meets it over its RFCOMM socket (ShadowEarphoneDevice hands the socket
 * over). It reads the app's link frames (AA, varint length, control, 00, [frame number], data)
 * and packets (key u16, sequence, length u16, payload; all little-endian), answers each query
 * with key | 0x8000 and the same sequence, keeps what each set command writes and reports it in
 * the matching read, and pushes what an earphone sends by itself: the battery event once the app
 * asked for its notification capabilities.
 * <p>
 * Everything it reports is the plain state below, read when the answer is made: a test changes a
 * field before or while the link is up and the next answer carries it; {@link #push} sends any
 * event at once. Each command id has one entry in {@link #QUERIES} or {@link #SETS}; a test may
 * put its own into {@link #answers}. A query nobody answers gets status 1 (not supported), a set
 * nobody handles is kept in {@link #settings} and gets status 0.
 */
final class EarphoneStandIn {
    /** Parts of the earphone as the protocol numbers them. */
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int BOX = 3;

    /** Answers one request: reads the state, may change it, calls {@link Request#answer} (0, 1 or more times). */
    interface Handler {
        /**
         * Handlers run on the link's thread inside handle(), so an answer they queue goes out only
         * after the read loop turns back to writing.
         */
        void handle(EarphoneStandIn earphone, Request request);
    }

    /** The stand-in of each earphone address; StartHost forgets them with each new host. */
    private static final Map<String, EarphoneStandIn> EARPHONES = new ConcurrentHashMap<>();

    static EarphoneStandIn of(String address) {
        return EARPHONES.computeIfAbsent(address, EarphoneStandIn::new);
    }

    /**
     * Each live link is marked closed before the map is cleared, so an earlier test's link thread
     * leaves its loop; the next of() then builds fresh defaults.
     */
    static void forgetAll() {
        for (EarphoneStandIn earphone : EARPHONES.values()) {
            earphone.dropLink();
        }
        EARPHONES.clear();
    }

    // ---- state ---------------------------------------------------------------------------------

    final String address;
    /** Profiles and RFCOMM fail: connect() ends in DISCONNECTED, the socket does not connect. */
    volatile boolean refuseLink;
    /** Bits of the capability answer 0x8100; bit i turns on CommandTable.FEATURES[i]. */
    final Set<Integer> capabilityBits = Collections.synchronizedSet(new TreeSet<>());
    /** Part -> level in percent; charging parts are in {@link #charging}. */
    final Map<Integer, Integer> battery = new ConcurrentHashMap<>();
    /**
     * A part in this set gets the top bit (0x80) on its level in batteryList; by default only the
     * right bud is charging.
     */
    final Set<Integer> charging = ConcurrentHashMap.newKeySet();
    /** Firmware: part, version type (1 hardware, 2 running, 3 vendor), text. */
    final List<Version> versions = new CopyOnWriteArrayList<>();
    /**
     * Queries 0x101 to 0x104 report mtu, vendorId, productId and protocolVersion; productId goes
     * out in three bytes, low byte first.
     */
    int mtu = 660;
    int vendorId = 0x0A5A;
    /** The whitelist id of the product ("000001"). */
    int productId = 1;
    int colorId = 0;
    String protocolVersion = "1.0";
    /** Part -> upgrade flags (bit 0 OTA supported, bit 1 OTA type). */
    final Map<Integer, Integer> upgradeFlags = new ConcurrentHashMap<>();
    /** Ear controls: {part, button, gesture, function}. */
    final List<int[]> keyFunctions = new CopyOnWriteArrayList<>();
    /** Part -> bits: 1 in the ear, 2 in the case, 4 case cover closed. */
    final Map<Integer, Integer> earStatus = new ConcurrentHashMap<>();
    /** Noise control: the mode index in use (the whitelist's protocolIndex) and whether the user set it on the earphone. */
    int noiseMode = 1;
    /**
     * Set 1042 clears this whenever the app picks a mode, and noise answer type 1 reports it as 1
     * or 0.
     */
    boolean noiseModeSetByUser;
    /** Noise control switch state (answer type 2) and supported modes (type 3): action, level, mode bits. */
    int noiseAction = 1;
    int noiseLevel = 0;
    int noiseModeBits = 0xFF;
    /** The modes the long press switches between (set 1028, answer type 2). */
    int noiseSwitchBits = 0xFF;
    /** The mode intelligent noise control chose; -1 when it is off. */
    int intelligentNoiseMode = -1;
    /** Feature id -> on (1) / off (0): wear detection, game mode, zen, multi-connect, lost remind ... */
    final Map<Integer, Integer> featureSwitches = new ConcurrentHashMap<>();
    /** The equalizer mode (set 1030, read 271): 4 original sound, as the whitelist has it; 0 while a custom one is in use. */
    int eqMode = 4;
    /** The custom equalizer in use (set 1048; a preset mode set 1030 leaves it), -1 for none; 0x8122 marks it selected. */
    int customEq = -1;
    final List<EqPreset> eqPresets = new CopyOnWriteArrayList<>();
    /** Phones and hosts the earphone knows (multi-connect): address, state, flag, name. */
    final List<Host> hosts = new CopyOnWriteArrayList<>();
    /**
     * Read by query 0x114 and replaced by set 1050.
     */
    int codecType = 2;
    /** Bit i = codec i + 1 supported. */
    int codecBits = 0x07;
    /**
     * The level and its range go back together in 0x124; set 1051 replaces all three, in min, max,
     * level order.
     */
    int bassLevel = 3;
    int bassMin = 0;
    int bassMax = 6;
    /** Hearing enhancement record: {device, type, value} per node, uid, name. */
    final List<int[]> hearingNodes = new CopyOnWriteArrayList<>();
    /**
     * Written big-endian in hearingRecord; set 1038 action 3 replaces it along with the nodes and
     * the name.
     */
    int hearingUid = 0;
    String hearingName = "";
    /** Filter curve of hearing enhancement (0x8116) and ear scan (0x811F), sent in packets of 100 values. */
    final List<Float> hearingCurve = new CopyOnWriteArrayList<>();
    final List<Float> earScanCurve = new CopyOnWriteArrayList<>();
    /** Ear scan answer (0x811E): action, uid, data (the measured ear shape). */
    int earScanAction = 0;
    int earScanUid = 0;
    byte[] earScanData = {12, 34, 56, 78};
    /** Restore data id -> bytes (set 1041, read 280). */
    final Map<Integer, byte[]> restoreData = new ConcurrentHashMap<>();
    /** Zen mode file on the earphone (0x8119): size, type, data. */
    int zenFileSize = 0;
    int zenFileType = 0;
    byte[] zenFileData = new byte[0];
    /** Check data of the next zen file (set 1040: id, size, CRC32, name length, name; big-endian) and the bytes of the file transfer under way (0x03xx). */
    byte[] zenFileCheck = new byte[0];
    final ByteArrayOutputStream transferred = new ByteArrayOutputStream();
    /** Type of the transfer under way (sync: version, type; 3 a zen file, else a firmware) and that firmware's version; below this level an earbud refuses a firmware (16). */
    int transferType = 3;
    int firmwareVersion = 0;
    /**
     * Sync 0x300 compares this with the lower of the two earbuds' levels; a missing level counts
     * as 100.
     */
    int upgradeMinBattery = 20;
    /** Personal noise reduction result exists (0x811A). */
    int personalNoiseExists = 0;
    /** Result of the personal noise measurement (event 11): 1 done, other values failed. */
    int personalNoiseResult = 1;
    /** Multi-host (triangle) state, TriangleInfo order: version, capability, reply, HFP idle, A2DP idle, auto switch, no-active, name. */
    int[] triangle = {1, 1, 1, 1, 1, 0, 0};
    String triangleName = "";
    /** Free-dialog recovery time (set 1044, read 285). */
    int dialogRecoveryTime = 5;
    /** Tones: id, type, value, state, name. */
    final List<Tone> tones = new CopyOnWriteArrayList<>();
    /** Account key (set 1052, read 293); empty = none bound. */
    byte[] accountKey = new byte[0];
    int screenOffDelay = 0;
    int spineCalibration = 0;
    /** Spatial type (set 1058, read 298) and spatial audio switch (set 1054). */
    int spatialType = 0;
    int spatialAudio = 0;
    /** Game sound (set 1059, read 299): selected type and the supported types. */
    int gameSoundType = 0;
    final List<Integer> gameSoundTypes = new CopyOnWriteArrayList<>();
    /** Game status by type (set 1056). */
    final Map<Integer, Integer> gameStatus = new ConcurrentHashMap<>();
    int cameraStatus = 0;
    /** Find mode (set 1026): 1 while the earphone plays its find tone. */
    int findMode = 0;
    /**
     * Set 1055 writes this as a length byte followed by the name, cut to the bytes present.
     */
    String phoneModel = "";
    /** Payload of every other set command, by command id. */
    final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    /** Every packet the app sent, in order. */
    final List<Request> received = new CopyOnWriteArrayList<>();
    /** Commands answered here for this earphone only; they win over QUERIES and SETS. */
    final Map<Integer, Handler> answers = new ConcurrentHashMap<>();

    /**
     * Link.run sets this only once the socket is CONNECTED and clears it when that link ends.
     * push, isLinked and dropLink read it from other threads, hence volatile.
     */
    private volatile Link link;

    /**
     * Fills in the defaults every test starts from: every non-empty capability row but 48, battery
     * 80/75/60 with the right bud charging, running versions 1.2.3 for the buds and 1.0.4 for the
     * case, and both buds in the ear. It also adds two hosts, three equalizer presets, 20-point
     * curves and one tone.
     */
    private EarphoneStandIn(String address) {
        this.address = address;
        // Every function row of the capability table except 48 (61188: the earphone has no head tracking).
        for (int bit = 0; bit < CommandTable.FEATURES.length; bit++) {
            if (CommandTable.FEATURES[bit].length > 0 && bit != 48) {
                capabilityBits.add(bit);
            }
        }
        battery.put(LEFT, 80);
        battery.put(RIGHT, 75);
        battery.put(BOX, 60);
        charging.add(RIGHT);
        for (int part = LEFT; part <= BOX; part++) {
            versions.add(new Version(part, 2, part == BOX ? "1.0.4" : "1.2.3"));
            upgradeFlags.put(part, 1);
        }
        earStatus.put(LEFT, 1);
        earStatus.put(RIGHT, 1);
        earStatus.put(BOX, 0);
        // Double tap (2) and hold (4) on both buds, with functions 1 and 5.
        for (int part = LEFT; part <= RIGHT; part++) {
            keyFunctions.add(new int[]{part, 1, 2, 1});
            keyFunctions.add(new int[]{part, 1, 4, 5});
        }
        eqPresets.add(new EqPreset(0, "Balanced", new int[]{0, 0, 0}));
        eqPresets.add(new EqPreset(1, "Bass boost", new int[]{6, 2, 0}));
        eqPresets.add(new EqPreset(2, "Clear voice", new int[]{-2, 3, 4}));
        hosts.add(new Host("AA:BB:CC:DD:EE:01", 2, 1, "This phone"));
        hosts.add(new Host("AA:BB:CC:DD:EE:02", 2, 0, "Tablet"));
        gameSoundTypes.addAll(Arrays.asList(1, 2));
        // Both curves have 20 points, 0 to 19 and 0 to -19, so each fits in one packet of
        // answerCurve.
        for (int i = 0; i < 20; i++) {
            hearingCurve.add((float) i);
            earScanCurve.add((float) -i);
        }
        tones.add(new Tone(1, 1, 0, 1, "Chime"));
    }

    // ---- the answers, one entry per command id -------------------------------------------------

    /** Queries 0x01xx (and 0x02xx / 0x0Fxx requests): answer key | 0x8000, payload status 0 then the layout the app's parser reads. */
    static final Map<Integer, Handler> QUERIES = new HashMap<>();
    /** Set commands 0x04xx: the value is kept, the answer is status 0. */
    static final Map<Integer, Handler> SETS = new HashMap<>();

    static {
        // The capability bitmap is built from capabilityBits when the app asks, so a test turns a
        // feature off by removing its bit before the link comes up.
        QUERIES.put(0x100, (e, r) -> r.answer(ok().bits(e.capabilityBits)));
        QUERIES.put(0x101, (e, r) -> r.answer(ok().u16(e.mtu)));
        QUERIES.put(0x102, (e, r) -> r.answer(ok().u16(e.vendorId)));
        QUERIES.put(0x103, (e, r) -> r.answer(ok().u24(e.productId)));
        QUERIES.put(0x104, (e, r) -> r.answer(ok().text(e.protocolVersion)));
        QUERIES.put(0x105, (e, r) -> {
            // The version answer is a count, then part, type, text length and text for each entry.
            Out out = ok().u8(e.versions.size());
            for (Version v : e.versions) {
                out.u8(v.part).u8(v.type).u8(v.text.length()).text(v.text);
            }
            r.answer(out);
        });
        QUERIES.put(0x106, (e, r) -> r.answer(ok().raw(e.batteryList())));
        QUERIES.put(0x107, (e, r) -> {
            // Upgrade flags go out as a count followed by part/flag pairs.
            Out out = ok().u8(e.upgradeFlags.size());
            e.upgradeFlags.forEach((part, flags) -> out.u8(part).u8(flags));
            r.answer(out);
        });
        // Request: count, then the parts asked for.
        QUERIES.put(0x108, (e, r) -> {
            // Only key entries whose part the request lists are returned. For example, a request
            // [1, 1] with the defaults gives a count of 2, the left bud's double tap and hold
            // entries.
            List<int[]> asked = new ArrayList<>();
            for (int[] key : e.keyFunctions) {
                if (r.listContains(key[0])) {
                    asked.add(key);
                }
            }
            Out out = ok().u8(asked.size());
            for (int[] key : asked) {
                out.u8(key[0]).u8(key[1]).u8(key[2]).u8(key[3]);
            }
            r.answer(out);
        });
        QUERIES.put(0x109, (e, r) -> r.answer(ok().raw(e.earStatusList())));
        QUERIES.put(0x10B, (e, r) -> r.answer(ok().u8(e.colorId)));
        // Request [type, ...] asks for one kind of noise control answer; an empty request for all of them.
        QUERIES.put(0x10C, (e, r) -> {
            if (r.payload.length > 0) {
                e.answerNoise(r, r.payload[0] & 0xFF);
            } else {
                // Type 4 answers nothing while intelligentNoiseMode is -1, so with the defaults an
                // empty request gets three answers.
                for (int type = 1; type <= 4; type++) {
                    e.answerNoise(r, type);
                }
            }
        });
        // Request: count, then the feature ids asked for.
        QUERIES.put(0x10D, (e, r) -> {
            // The count is capped by the bytes actually present. For example, [3, 12, 39] asks for
            // 3 but carries 2 ids, so 2 pairs go back, and a feature that was never set reports 0.
            int count = r.payload.length > 0 ? Math.min(r.payload[0] & 0xFF, r.payload.length - 1) : 0;
            Out out = ok().u8(count);
            for (int i = 1; i <= count; i++) {
                int feature = r.payload[i] & 0xFF;
                out.u8(feature).u8(e.featureSwitches.getOrDefault(feature, 0));
            }
            r.answer(out);
        });
        QUERIES.put(0x10F, (e, r) -> r.answer(ok().u8(e.eqMode)));
        QUERIES.put(0x112, (e, r) -> {
            Out out = ok().u8(e.hosts.size());
            for (Host host : e.hosts) {
                // Each host goes out as 6 address bytes (least significant first), then state,
                // flag, the UTF-8 name length and the name.
                out.address(host.address).u8(host.state).u8(host.flag).u8(utf8(host.name).length).text(host.name);
            }
            r.answer(out);
        });
        QUERIES.put(0x114, (e, r) -> r.answer(ok().u8(e.codecType)));
        QUERIES.put(0x115, (e, r) -> r.answer(e.hearingRecord()));
        // Request: count, 3-byte nodes, uid (big-endian); the curve goes back in numbered packets.
        QUERIES.put(0x116, (e, r) -> {
            // The uid comes from the last four request bytes, big-endian, and is 0 for a shorter
            // request; every curve packet's head echoes it big-endian.
            int uid = r.payload.length >= 4 ? r.intBe(r.payload.length - 4) : 0;
            e.answerCurve(r, e.hearingCurve, index -> ok().u32be(uid).u8(1).u16(e.hearingCurve.size()).u8(index).u8(1));
        });
        // Request: count, ids asked for.
        QUERIES.put(0x118, (e, r) -> {
            List<Integer> ids = new ArrayList<>();
            // Ids are read while both the declared count and the payload last, and only ids with
            // stored restore data are answered.
            for (int i = 1; i < r.payload.length && i <= (r.payload[0] & 0xFF); i++) {
                if (e.restoreData.containsKey(r.payload[i] & 0xFF)) {
                    ids.add(r.payload[i] & 0xFF);
                }
            }
            Out out = ok().u8(ids.size());
            for (int id : ids) {
                byte[] data = e.restoreData.get(id);
                // Each entry is the id, a u16 length and the data.
                out.u8(id).u16(data.length).raw(data);
            }
            r.answer(out);
        });
        QUERIES.put(0x119, (e, r) -> r.answer(ok().u32(e.zenFileSize).u8(e.zenFileType).raw(e.zenFileData)));
        QUERIES.put(0x11A, (e, r) -> r.answer(ok().u8(e.personalNoiseExists)));
        QUERIES.put(0x11C, (e, r) -> {
            Out out = ok();
            for (int value : e.triangle) {
                out.u8(value);
            }
            // The seven triangle values go out as single bytes, then the name's UTF-8 length and
            // the name.
            r.answer(out.u8(utf8(e.triangleName).length).text(e.triangleName));
        });
        QUERIES.put(0x11D, (e, r) -> r.answer(ok().u8(e.dialogRecoveryTime)));
        QUERIES.put(0x11E, (e, r) -> r.answer(ok().u8(e.earScanAction).u32(e.earScanUid).raw(e.earScanData)));
        // Request: length u16, data, action (big-endian); the curve goes back in numbered packets.
        QUERIES.put(0x11F, (e, r) -> {
            int uid = r.payload.length >= 4 ? r.intBe(r.payload.length - 4) : 0;
            // The ear scan head differs from the hearing one: after the uid and 1 it carries a
            // fixed u16, then the curve size and the packet index.
            e.answerCurve(r, e.earScanCurve, index -> ok().u32be(uid).u8(1).u16(48000).u16(e.earScanCurve.size()).u8(index));
        });
        QUERIES.put(0x121, (e, r) -> {
            Out out = ok().u8(e.tones.size());
            for (Tone tone : e.tones) {
                out.u32(tone.id).u8(tone.type).u32(tone.value).u8(tone.state).u8(utf8(tone.name).length).text(tone.name);
            }
            r.answer(out);
        });
        QUERIES.put(0x122, (e, r) -> {
            Out out = ok().u8(e.eqPresets.size());
            for (EqPreset preset : e.eqPresets) {
                // The selected byte is 1 only for the preset whose id equals customEq.
                out.u8(preset.id).u8(preset.id == e.customEq ? 1 : 0).u8(preset.min).u8(preset.max)
                        .u8(utf8(preset.name).length).text(preset.name).u8(preset.gains.length);
                for (int band = 0; band < preset.gains.length; band++) {
                    // The band frequency comes from FREQUENCIES by band index, wrapping after four
                    // bands. Each gain is one byte, so a negative gain goes out in two's
                    // complement, for example -2 as 0xFE.
                    out.u16(EqPreset.FREQUENCIES[band % EqPreset.FREQUENCIES.length]).u8(preset.gains[band]);
                }
            }
            r.answer(out);
        });
        QUERIES.put(0x123, (e, r) -> r.answer(ok().u32(e.codecBits)));
        QUERIES.put(0x124, (e, r) -> r.answer(ok().u8(e.bassLevel).u8(e.bassMin).u8(e.bassMax)));
        // 1 while a key is bound and 0 otherwise, then the key's length and its bytes.
        QUERIES.put(0x125, (e, r) -> r.answer(ok().u8(e.accountKey.length > 0 ? 1 : 0).u8(e.accountKey.length).raw(e.accountKey)));
        QUERIES.put(0x127, (e, r) -> r.answer(ok().u8(e.screenOffDelay)));
        QUERIES.put(0x129, (e, r) -> r.answer(ok().u8(e.spineCalibration)));
        QUERIES.put(0x12A, (e, r) -> r.answer(ok().u8(e.spatialType)));
        QUERIES.put(0x12B, (e, r) -> {
            Out out = ok().u8(e.gameSoundType).u8(e.gameSoundTypes.size());
            for (int type : e.gameSoundTypes) {
                out.u8(type);
            }
            r.answer(out);
        });
        // Spine history (294) and the debug commands: the app parses no answer body.
        for (int key : new int[]{0x126, 0xF00, 0xF03, 0xF04}) {
            QUERIES.put(key, (e, r) -> r.answer(ok()));
        }
        // The notification capabilities (the app ignores the answer); an earphone reports its battery then.
        QUERIES.put(0x200, (e, r) -> {
            r.answer(ok());
            // push queues the event after the answer on the same FIFO, so the app receives the
            // answer before the battery event.
            e.push(1, e.batteryList());
        });

        // File transfer (0x03xx, the app's UpgradeStateMachine): sync [version, type] -> type, resume 0, no block check,
        // block size, transfer size 512; start -> resume 0, offset 0; data [offset, bytes] -> no delay; validation -> the
        // CRC32 of the bytes against the zen check data (1 when it differs); commit -> the file is the earphone's zen file.
        // A firmware (sync type other than 3): status 16 while an earbud is below upgradeMinBattery; validation 0; commit ->
        // the sync's version (u32) is the earbuds' running version.
        QUERIES.put(0x300, (e, r) -> {
            // The type is the sync payload's last byte, and the version is its first four bytes,
            // read little-endian.
            e.transferType = r.u8(r.payload.length - 1);
            e.firmwareVersion = r.u16(0) | r.u16(2) << 16;
            // Only a firmware transfer checks the battery. With the defaults (80 and 75 against a
            // minimum of 20) the sync passes. If either bud drops below 20, the answer is status
            // 16 alone, without ok()'s leading 0.
            if (e.transferType != 3 && Math.min(e.battery.getOrDefault(LEFT, 100), e.battery.getOrDefault(RIGHT, 100)) < e.upgradeMinBattery) {
                r.answer(new Out().u8(16));
                return;
            }
            // The answer is status 0, the type, resume 0, no block check, a block size of 0x10000
            // as u32, a transfer size of 512 as u16, and a closing u32 0.
            r.answer(ok().u8(e.transferType).u8(0).u8(0).u32(0x10000).u16(512).u32(0));
        });
        QUERIES.put(0x301, (e, r) -> {
            // Start discards the bytes of any earlier transfer, so validation and commit see only
            // what follows; its answer echoes the request's first byte.
            e.transferred.reset();
            r.answer(ok().u8(r.u8(0)).u8(0).u32(0));
        });
        QUERIES.put(0x302, (e, r) -> {
            // Each data request starts with a 4-byte offset that is skipped; the bytes after it
            // are appended in arrival order.
            e.transferred.write(r.payload, 4, r.payload.length - 4);
            r.answer(ok().u16(0));
        });
        QUERIES.put(0x304, (e, r) -> {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(e.transferred.toByteArray());
            byte[] c = e.zenFileCheck;
            // In the set 1040 layout the CRC32 sits big-endian at bytes 5 to 8, after the id and
            // the size. Check data shorter than 9 bytes never matches, and the int cast compares
            // the low 32 bits of the computed CRC.
            boolean same = c.length >= 9 && (int) crc.getValue() == ((c[5] & 0xFF) << 24 | (c[6] & 0xFF) << 16 | (c[7] & 0xFF) << 8 | c[8] & 0xFF);
            // Validation answers without ok(): the first byte is the result itself, 0 for a match
            // or for any firmware, and 1 for a zen file whose CRC differs.
            r.answer(new Out().u8(same || e.transferType != 3 ? 0 : 1).u16(0));
        });
        QUERIES.put(0x306, (e, r) -> {
            if (e.transferType != 3) {
                // A committed firmware runs on the earbuds: the versions answer reports it.
                e.versions.replaceAll(v -> v.part == BOX ? v : new Version(v.part, v.type, Integer.toUnsignedString(e.firmwareVersion)));
                r.answer(ok());
                return;
            }
            // A zen commit takes the transferred size as the file size and the check data's first
            // byte as its type. Its data is the check data from byte 10 on, the bytes after the
            // name length byte.
            e.zenFileSize = e.transferred.size();
            e.zenFileType = e.zenFileCheck.length > 0 ? e.zenFileCheck[0] & 0xFF : 0;
            e.zenFileData = e.zenFileCheck.length > 10 ? Arrays.copyOfRange(e.zenFileCheck, 10, e.zenFileCheck.length) : new byte[0];
            r.answer(ok());
        });

        // [count, {part, button, gesture, function}]: the function a gesture of a part starts.
        SETS.put(1025, (e, r) -> {
            // Each entry is four bytes from index 1. The loop stops at the declared count or when
            // an entry's last byte would lie past the payload. Stored keys are matched by part and
            // gesture only, and every match takes the new function.
            for (int i = 0; i < r.u8(0) && 4 + i * 4 < r.payload.length; i++) {
                for (int[] key : e.keyFunctions) {
                    if (key[0] == r.u8(1 + i * 4) && key[2] == r.u8(3 + i * 4)) {
                        key[3] = r.u8(4 + i * 4);
                    }
                }
            }
        });
        // [type, action, level, modes]: the noise modes the long press switches between (answer type 2).
        SETS.put(1028, (e, r) -> e.noiseSwitchBits = r.u8(3));
        SETS.put(1030, (e, r) -> {
            // A preset mode replaces any custom equalizer in use.
            e.eqMode = r.u8(0);
            e.customEq = -1;
        });
        // Custom equalizer: action (1 add, 2 change, 3 delete), then one 0x8122 entry: id, selected,
        // min, max, name length, name, band count, bands of frequency u16 and gain. An added or
        // changed one is in use, with the mode read reporting 0.
        SETS.put(1048, (e, r) -> {
            int action = r.u8(0);
            int id = r.u8(1);
            int nameLength = r.u8(5);
            // The name length is at index 5, after the action, id, selected, min and max bytes;
            // the name is cut to the bytes present.
            String name = new String(r.payload, 6, Math.min(nameLength, Math.max(0, r.payload.length - 6)), StandardCharsets.UTF_8);
            int bands = r.u8(6 + nameLength);
            int[] gains = new int[bands];
            for (int band = 0; band < bands; band++) {
                // Each band is three bytes, a u16 frequency and then the gain; the gain is cast to
                // byte, so 0xFE reads back as -2.
                gains[band] = (byte) r.u8(6 + nameLength + 1 + band * 3 + 2);
            }
            // The loop does not stop at the first match, so when ids repeat the last preset with
            // that id is the one found.
            int index = -1;
            for (int i = 0; i < e.eqPresets.size(); i++) {
                if (e.eqPresets.get(i).id == id) {
                    index = i;
                }
            }
            if (action == 1) {
                // An added preset gets one more than the highest id, whatever id was sent. With
                // the defaults 0 to 2 it becomes 3 and goes into use with mode 0.
                int next = 0;
                for (EqPreset preset : e.eqPresets) {
                    next = Math.max(next, preset.id + 1);
                }
                e.eqPresets.add(new EqPreset(next, name, gains));
                e.customEq = next;
                e.eqMode = 0;
            } else if (action == 2 && index >= 0) {
                e.eqPresets.set(index, new EqPreset(id, name, gains));
                e.customEq = id;
                e.eqMode = 0;
            } else if (action == 3 && index >= 0) {
                e.eqPresets.remove(index);
                // Deleting the custom equalizer in use clears customEq; eqMode keeps its value.
                e.customEq = e.customEq == id ? -1 : e.customEq;
            } else {
                // Any other action, and a change or delete of an unknown id, answers status 1
                // here, so handle() adds no status 0.
                r.answer(new Out().u8(1));
            }
        });
        // The whole payload is kept as the check data that zen validation and commit read.
        SETS.put(1040, (e, r) -> e.zenFileCheck = r.payload);
        // Tone check information [id, size u32, CRC32 u32 (big-endian), name length, name]: the earphone
        // keeps the tone as the one in use and reports it in its tone list (0x8121, the CRC as value).
        SETS.put(1047, (e, r) -> {
            // An earlier tone with the same id is dropped, every other tone's state goes to 0, and
            // the new tone is added in use, with the big-endian CRC from bytes 5 to 8 as its value
            // and its name read from byte 10.
            e.tones.removeIf(tone -> tone.id == r.u8(0));
            e.tones.replaceAll(tone -> new Tone(tone.id, tone.type, tone.value, 0, tone.name));
            e.tones.add(new Tone(r.u8(0), 1, r.intBe(5), 1, new String(r.payload, 10, r.u8(9), StandardCharsets.UTF_8)));
        });
        // Hearing detection steps, [category, ...]; category 4 asks which record is in use,
        // which the earphone reports with the hearing data answer 0x8115.
        SETS.put(1037, (e, r) -> {
            // Every step is stored in settings. Only category 4 gets an answer here, followed by
            // the 0x8115 record; other categories get handle()'s status 0.
            e.settings.put(1037, r.payload);
            if (r.u8(0) == 4) {
                r.answer(ok());
                r.send(0x8115, e.hearingRecord());
            }
        });
        // Hearing data [action, ...]: action 3 (use a record) is count, 3-byte nodes, uid (big-endian),
        // name; the earphone keeps it as the record in use and reports it (0x8115).
        SETS.put(1038, (e, r) -> {
            e.settings.put(1038, r.payload);
            int count = r.payload.length > 1 ? r.u8(1) : 0;
            // The check needs the count's node bytes plus a 4-byte uid after byte 2. For example,
            // one node needs at least 9 bytes, and the name is whatever follows. A shorter payload
            // or another action is only stored and gets plain status 0 without 0x8115.
            if (r.u8(0) == 3 && r.payload.length >= 6 + count * 3) {
                e.hearingNodes.clear();
                for (int i = 0; i < count; i++) {
                    e.hearingNodes.add(new int[] {r.u8(2 + i * 3), r.u8(3 + i * 3), r.u8(4 + i * 3)});
                }
                e.hearingUid = r.intBe(2 + count * 3);
                e.hearingName = new String(r.payload, 6 + count * 3, r.payload.length - 6 - count * 3, StandardCharsets.UTF_8);
                r.answer(ok());
                r.send(0x8115, e.hearingRecord());
            }
        });
        SETS.put(1039, (e, r) -> e.cameraStatus = r.u8(0));
        // Find mode [1 enter / 0 leave]: the tone plays while it is entered; with both buds in the
        // case the earphone refuses to enter (status 1), which the find-device page tells the user.
        SETS.put(1026, (e, r) -> {
            // Status bit 2 means in the case. Only when both buds have it does entering fail, and
            // findMode then keeps its old value.
            if (r.u8(0) == 1 && (e.earStatus.getOrDefault(LEFT, 0) & 2) != 0 && (e.earStatus.getOrDefault(RIGHT, 0) & 2) != 0) {
                r.answer(new Out().u8(1));
            } else {
                e.findMode = r.u8(0);
            }
        });
        // Fit test: answered, then the result as event 4 from where the buds are, per bud
        // (left, right) 0 = good fit when it is in the ear, 1 = adjust otherwise.
        SETS.put(1027, (e, r) -> {
            r.answer(ok());
            // The event body is part, result, part, result; with the defaults both buds are in the
            // ear, so it reads LEFT 0, RIGHT 0.
            e.push(4, (byte) LEFT, (byte) ((e.earStatus.getOrDefault(LEFT, 0) & 1) != 0 ? 0 : 1),
                    (byte) RIGHT, (byte) ((e.earStatus.getOrDefault(RIGHT, 0) & 1) != 0 ? 0 : 1));
        });
        // Ear scan [action, (length u16 LE, data, uid i32 BE)]: action 1 scans and reports the
        // result as event 14 (action, uid LE, data); 0 stops.
        SETS.put(1045, (e, r) -> {
            e.earScanAction = r.u8(0);
            // Anything but a start with at least 7 bytes only records the action and gets
            // handle()'s status 0. The uid is big-endian in the request but goes out little-endian
            // in event 14.
            if (e.earScanAction == 1 && r.payload.length >= 7) {
                e.earScanUid = r.intBe(r.payload.length - 4);
                r.answer(ok());
                e.push(14, new Out().u8(1).u32(e.earScanUid).raw(e.earScanData).bytes());
            }
        });
        SETS.put(1041, (e, r) -> {
            int position = 1;
            // Entries are id, u16 length and data. A declared length past the payload is cut, but
            // the position still moves by the declared length, which ends the loop.
            for (int i = 0; i < r.u8(0) && position + 3 <= r.payload.length; i++) {
                int length = r.u16(position + 1);
                e.restoreData.put(r.u8(position), Arrays.copyOfRange(r.payload, position + 3, Math.min(r.payload.length, position + 3 + length)));
                position += 3 + length;
            }
        });
        SETS.put(1042, (e, r) -> {
            e.noiseMode = r.u8(0);
            // A mode set by the app never counts as set by the user.
            e.noiseModeSetByUser = false;
        });
        SETS.put(1044, (e, r) -> e.dialogRecoveryTime = r.u8(0));
        // [1, 1, length, key] binds, [2] unbinds.
        SETS.put(1052, (e, r) -> e.accountKey = r.u8(0) == 1 && r.payload.length > 3
                ? Arrays.copyOfRange(r.payload, 3, Math.min(r.payload.length, 3 + r.u8(2))) : new byte[0]);
        SETS.put(1051, (e, r) -> {
            e.bassMin = r.u8(0);
            e.bassMax = r.u8(1);
            e.bassLevel = r.u8(2);
        });
        SETS.put(1050, (e, r) -> e.codecType = r.u8(0));
        SETS.put(1054, (e, r) -> e.spatialAudio = r.u8(0));
        // The first byte is the name length; the name is cut to the bytes present.
        SETS.put(1055, (e, r) -> e.phoneModel = new String(r.payload, 1, Math.min(r.u8(0), r.payload.length - 1), StandardCharsets.UTF_8));
        SETS.put(1056, (e, r) -> e.gameStatus.put(r.u8(0), r.u8(1)));
        SETS.put(1057, (e, r) -> e.spineCalibration = r.u8(0));
        SETS.put(1058, (e, r) -> e.spatialType = r.u8(0));
        // [type, enable]: the enable byte is also the game sound switch, feature 39 of the read 269.
        SETS.put(1059, (e, r) -> {
            // A disabling request leaves type 0, so query 0x12B reports no game sound selected
            // while the switch reads 0.
            e.gameSoundType = r.u8(1) == 1 ? r.u8(0) : 0;
            e.featureSwitches.put(39, r.u8(1));
        });
        // Feature switch [feature, on/off, silent], reported by the read 269. Turning on personal
        // noise reduction (12) measures the ears: the result follows the answer as event 11, and
        // the switch is on only when it succeeded.
        SETS.put(1024, (e, r) -> {
            boolean measure = r.u8(0) == 12 && r.u8(1) == 1;
            // With the default personalNoiseResult of 1, the switch is stored on. Any other result
            // stores 0 even though on was asked. Other features are stored as sent and answered by
            // handle().
            e.featureSwitches.put(r.u8(0), measure && e.personalNoiseResult != 1 ? 0 : r.u8(1));
            if (measure) {
                r.answer(ok());
                e.push(11, (byte) e.personalNoiseResult);
            }
        });
    }

    /**
     * Type 1 reports the mode in use and the user flag. Types 2 and 3 share one layout and differ
     * only in the last byte, the switch bits or the supported bits. Type 4 answers only while
     * intelligent noise control is on, and any other type gets status 1.
     */
    private void answerNoise(Request request, int type) {
        switch (type) {
            case 1:
                request.answer(ok().u8(1).u8(noiseMode).u8(noiseModeSetByUser ? 1 : 0));
                break;
            case 2:
            case 3:
                request.answer(ok().u8(type).u8(noiseAction).u8(noiseLevel).u8(type == 2 ? noiseSwitchBits : noiseModeBits));
                break;
            case 4:
                if (intelligentNoiseMode >= 0) {
                    request.answer(ok().u8(4).u8(intelligentNoiseMode));
                }
                break;
            default:
                request.answer(new Out().u8(1));
                break;
        }
    }

    /** A curve of floats in packets of 100 values: the head each packet starts with, then the values little-endian. */
    private void answerCurve(Request request, List<Float> curve, java.util.function.IntFunction<Out> head) {
        // At least one packet always goes out, even for an empty curve. For example, 250 values
        // make 3 packets of 100, 100 and 50, each opened by head(index).
        int packets = Math.max(1, (curve.size() + 99) / 100);
        for (int index = 0; index < packets; index++) {
            Out out = head.apply(index);
            for (int i = index * 100; i < Math.min(curve.size(), index * 100 + 100); i++) {
                // Each float goes out as its IEEE 754 bits, low byte first.
                out.u32(Float.floatToIntBits(curve.get(i)));
            }
            request.answer(out);
        }
    }

    /** Hearing data 0x8115: a byte, the node count, 3 bytes per node, uid (big-endian), name. */
    Out hearingRecord() {
        // ok() already wrote status 0, so the body reads 0, 0, then the count and the nodes.
        Out out = ok().u8(0).u8(hearingNodes.size());
        for (int[] node : hearingNodes) {
            out.u8(node[0]).u8(node[1]).u8(node[2]);
        }
        return out.u32be(hearingUid).text(hearingName);
    }

    /** Battery body of 0x8106 and event 1: count, then part and level (top bit: charging). */
    byte[] batteryList() {
        // A TreeMap puts the parts in the order 1, 2, 3. The defaults give count 3, then 1 80, 2
        // 203 (75 with the charging bit) and 3 60.
        Map<Integer, Integer> levels = new java.util.TreeMap<>(battery);
        Out out = new Out().u8(levels.size());
        levels.forEach((part, level) -> out.u8(part).u8(level | (charging.contains(part) ? 0x80 : 0)));
        return out.bytes();
    }

    /** Ear status body of 0x8109 and event 2: count, then part and status bits. */
    byte[] earStatusList() {
        Map<Integer, Integer> status = new java.util.TreeMap<>(earStatus);
        Out out = new Out().u8(status.size());
        status.forEach((part, bits) -> out.u8(part).u8(bits));
        return out.bytes();
    }

    // ---- what the earphone sends by itself -----------------------------------------------------

    /**
     * Sends event code with its body (0x02xx, the code first): 1 battery, 2 ear status, 3 noise,
     * 4 fit, 5 game mode, 6 multi-connect, 8 hearing detection, 9 filter data, 10 zen switch,
     * 11 personal noise result, 13 triangle, 14 ear scan, 0xF1 interaction, 0xF2 hosts, 0xF4 JSON.
     * False when no link is up.
     */
    boolean push(int code, byte... body) {
        // The link is read once, so a link that ends during the call still gets the whole event
        // queued.
        Link current = link;
        if (current == null) {
            return false;
        }
        byte[] payload = new byte[body.length + 1];
        payload[0] = (byte) code;
        System.arraycopy(body, 0, payload, 1, body.length);
        // The key is 0x0200 plus the code's low byte, so code 0xF1 goes out as key 0x02F1. The
        // sequence comes from the earphone's own counter.
        current.send(0x0200 | (code & 0xFF), current.nextSequence(), payload);
        return true;
    }

    /** Sends the battery levels of {@link #battery} as event 1, as the earphone does when they change. */
    boolean pushBattery() {
        return push(1, batteryList());
    }

    boolean isLinked() {
        return link != null;
    }

    /** The earphone ends the RFCOMM link (it is switched off or leaves): the app reads the end of its stream. */
    void dropLink() {
        // This only marks the link closed; its thread sees that on its next turn, clears link and
        // closes the app's input pipe.
        Link current = link;
        if (current != null) {
            current.open = false;
        }
    }

    /** The packets the app sent with this command id (key without the answer bit). */
    List<Request> receivedOf(int command) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            // The answer bit is masked off, so the app's answers to pushed events (key | 0x8000)
            // also count under the event's key.
            if ((request.key & 0x7FFF) == command) {
                list.add(request);
            }
        }
        return list;
    }

    /** Serves the app's new RFCOMM socket; a refusing earphone closes it so its connect fails. */
    void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        if (refuseLink) {
            shadow.setConnectException(new IOException("the earphone refused the connection"));
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing a shadow socket does not fail
            }
            return;
        }
        Link created = new Link(socket, shadow);
        // The thread is a daemon, so a link still open at the end of a test does not keep the JVM
        // alive.
        Thread thread = new Thread(created::run, "EarphoneStandIn " + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(Link current, Request request) {
        // Every packet is recorded first, the app's answers included.
        received.add(request);
        if ((request.key & 0x8000) != 0) {
            // the app's answer to one of our events
            return;
        }
        // Lookup order is the test's own answers, then SETS for 0x04xx keys, else QUERIES; for
        // example, 1025 is 0x0401 and counts as a set.
        Handler handler = answers.get(request.key);
        if (handler == null) {
            handler = (request.key & 0x7F00) == 0x0400 ? SETS.get(request.key) : QUERIES.get(request.key);
        }
        if ((request.key & 0x7F00) == 0x0400) {
            if (handler != null) {
                handler.handle(this, request);
            } else {
                settings.put(request.key, request.payload);
            }
            // A set command always gets a status: one that no handler answered, whether handled
            // silently or only stored, gets status 0 here.
            if (!request.answered) {
                request.answer(new Out().u8(0));
            }
        } else if (handler != null) {
            handler.handle(this, request);
        } else {
            // An unknown query gets status 1 alone.
            request.answer(new Out().u8(1));
        }
    }

    // ---- the link ------------------------------------------------------------------------------

    /** One RFCOMM connection: a single thread reads the app's frames, answers and writes, so neither pipe sees its peer thread die while it lives. */
    private final class Link {
        final BluetoothSocket socket;
        final ShadowBluetoothSocket shadow;
        final PipedOutputStream toApp;
        final PipedInputStream fromApp;
        /**
         * This is the shadow's pipe the app reads from, taken by reflection so writeFrame can see
         * how many bytes the app has not yet read.
         */
        final PipedInputStream appInput;
        /**
         * Any thread may queue whole frames here; only run() writes them to the app.
         */
        final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<>();
        /**
         * Holds the bytes read from the app that do not yet form a whole frame.
         */
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        /**
         * Collects the data of a multi-frame packet until its last frame arrives.
         */
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();
        volatile boolean open = true;
        /**
         * Changed only inside nextSequence, under the link's lock.
         */
        int sequence;

        Link(BluetoothSocket socket, ShadowBluetoothSocket shadow) {
            this.socket = socket;
            this.shadow = shadow;
            this.toApp = shadow.getInputStreamFeeder();
            this.fromApp = shadow.getOutputStreamSink();
            this.appInput = ReflectionHelpers.getField(shadow, "inputStream");
        }

        synchronized int nextSequence() {
            // The counter wraps to one byte: after 255 comes 0, and the first pushed event gets 1.
            sequence = (sequence + 1) & 0xFF;
            return sequence;
        }

        void send(int key, int sequenceNumber, byte[] payload) {
            // The packet is key u16, sequence, length u16 and payload. All its frames are queued
            // in one call, so they stay together in order.
            byte[] packet = new Out().u16(key).u8(sequenceNumber).u16(payload.length).raw(payload).bytes();
            outgoing.addAll(frames(packet));
        }

        private String state() {
            return String.valueOf((Object) ReflectionHelpers.getField(shadow, "state"));
        }

        void run() {
            try {
                // The loop waits while the shadow socket is still INIT; any state other than
                // CONNECTED after that ends the thread without it becoming the link.
                while (open && "INIT".equals(state())) {
                    Thread.sleep(5);
                }
                if (!"CONNECTED".equals(state())) {
                    return;
                }
                // link is set only once connected, so push returns false until then.
                link = this;
                while (open && "CONNECTED".equals(state())) {
                    // Input always comes before output: a frame is written only when nothing from
                    // the app is waiting to be read.
                    int available = fromApp.available();
                    if (available > 0) {
                        byte[] chunk = new byte[available];
                        int count = fromApp.read(chunk);
                        pending.write(chunk, 0, count);
                        readFrames();
                    } else if (!outgoing.isEmpty()) {
                        writeFrame(outgoing.poll());
                    } else {
                        Thread.sleep(3);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // The end is printed, not rethrown, so a broken link shows in the test output
                // while the finally block still releases it.
                System.out.println("EarphoneStandIn " + address + ": link ended, " + e);
            } finally {
                // A newer link may already have taken over, so this link clears the field only if
                // it still holds it.
                if (link == this) {
                    link = null;
                }
                try {
                    // Closing the feeder ends the app's input stream.
                    toApp.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        /** Writes one whole frame into an empty pipe, so the app reads it in one piece. */
        private void writeFrame(byte[] frame) throws IOException, InterruptedException {
            // The loop gives up after about 2000 polls of 1 ms, or as soon as the link is closed,
            // and the IOException then ends the link.
            for (int waited = 0; appInput.available() > 0; waited++) {
                if (waited > 2000 || !open) {
                    throw new IOException("the app stopped reading");
                }
                Thread.sleep(1);
            }
            toApp.write(frame);
            toApp.flush();
        }

        /** Link frames: AA, varint length of the rest, control (bits 0-1: 0 single, 1 first, 2 middle, 3 last), 00, frame number unless single, data. */
        private void readFrames() {
            byte[] buffer = pending.toByteArray();
            int position = 0;
            while (position < buffer.length) {
                // Bytes before a 0xAA frame start are skipped.
                if (buffer[position] != (byte) 0xAA) {
                    position++;
                    continue;
                }
                int length = 0;
                int index = position + 1;
                int shift = 0;
                // The length is a varint: 7 bits per byte, low group first, with the high bit set
                // on every byte but the last. For example, 0x83 0x04 gives 3 + (4 << 7) = 515.
                while (index < buffer.length && (buffer[index] & 0x80) != 0) {
                    length |= (buffer[index] & 0x7F) << shift;
                    shift += 7;
                    index++;
                }
                // An incomplete length or frame stops the parsing, and its bytes stay in pending
                // for the next read.
                if (index >= buffer.length) {
                    break;
                }
                length |= (buffer[index] & 0x7F) << shift;
                int start = index + 1;
                if (start + length > buffer.length) {
                    break;
                }
                int control = buffer[start] & 3;
                // The data starts after the control byte and the 00 byte, plus the frame number
                // when the frame is not single; the length counts those bytes too.
                int dataStart = start + 2 + (control == 0 ? 0 : 1);
                frames.write(buffer, dataStart, start + length - dataStart);
                if (control == 0 || control == 3) {
                    byte[] packet = frames.toByteArray();
                    frames.reset();
                    // A packet shorter than the 5-byte header is dropped, and the payload is cut
                    // to the declared length or the bytes present, whichever is smaller.
                    if (packet.length >= 5) {
                        int key = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
                        int declared = (packet[3] & 0xFF) | (packet[4] & 0xFF) << 8;
                        byte[] payload = Arrays.copyOfRange(packet, 5, 5 + Math.min(declared, packet.length - 5));
                        handle(this, new Request(this, key, packet[2] & 0xFF, payload));
                    }
                }
                position = start + length;
            }
            pending.reset();
            // Only the unparsed tail is kept.
            pending.write(buffer, position, buffer.length - position);
        }
    }

    /** The frames of one packet: one frame up to 600 bytes, else first, middle ... last with frame numbers. */
    static List<byte[]> frames(byte[] packet) {
        List<byte[]> list = new ArrayList<>();
        // A packet of up to 600 bytes is sent as one single frame; a longer one is cut into
        // 590-byte pieces. For example, 1200 bytes give frames 0 to 590, 590 to 1180 and 1180 to
        // 1200, numbered 0, 1 and 2.
        if (packet.length <= 600) {
            list.add(frame(0, -1, packet, 0, packet.length));
            return list;
        }
        int number = 0;
        for (int offset = 0; offset < packet.length; offset += 590, number++) {
            int end = Math.min(packet.length, offset + 590);
            int control = offset == 0 ? 1 : end == packet.length ? 3 : 2;
            list.add(frame(control, number, packet, offset, end));
        }
        return list;
    }

    private static byte[] frame(int control, int number, byte[] packet, int from, int to) {
        // The length counts the control and 00 bytes, the frame number if present, and the data.
        // For example, a single 600-byte packet has length 602, written as 0xDA 0x04.
        int length = 2 + (number >= 0 ? 1 : 0) + (to - from);
        Out out = new Out().u8(0xAA);
        for (int rest = length; ; ) {
            if (rest > 0x7F) {
                out.u8(rest & 0x7F | 0x80);
                rest >>>= 7;
            } else {
                out.u8(rest);
                break;
            }
        }
        out.u8(control).u8(0);
        if (number >= 0) {
            out.u8(number);
        }
        return out.raw(Arrays.copyOfRange(packet, from, to)).bytes();
    }

    // ---- plain data ----------------------------------------------------------------------------

    /** One packet the app sent; answer() queues an answer with the same key (| 0x8000) and sequence. */
    static final class Request {
        final int key;
        final int sequence;
        final byte[] payload;
        private final Link link;
        /**
         * Set by answer(); handle() reads it to add status 0 only when a set command's handler
         * answered nothing.
         */
        boolean answered;

        Request(Link link, int key, int sequence, byte[] payload) {
            this.link = link;
            this.key = key;
            this.sequence = sequence;
            this.payload = payload;
        }

        void answer(Out payloadOut) {
            answered = true;
            // Each call sends one more packet with the request's sequence, so a handler may answer
            // several times, as the curve and noise answers do.
            link.send(key | 0x8000, sequence, payloadOut.bytes());
        }

        /** Sends another packet on the request's link, with a sequence of the earphone's own. */
        void send(int packetKey, Out payloadOut) {
            link.send(packetKey, link.nextSequence(), payloadOut.bytes());
        }

        int u8(int index) {
            // An index past the payload reads as 0, so handlers can read short payloads without
            // bounds checks.
            return index < payload.length ? payload[index] & 0xFF : 0;
        }

        int u16(int index) {
            return u8(index) | u8(index + 1) << 8;
        }

        /**
         * Big-endian, unlike u16.
         */
        int intBe(int index) {
            return u8(index) << 24 | u8(index + 1) << 16 | u8(index + 2) << 8 | u8(index + 3);
        }

        /** Whether the request's list (count, then one byte per entry) names value. */
        boolean listContains(int value) {
            // The loop stops at the declared count or the end of the payload, whichever comes
            // first.
            for (int i = 1; i < payload.length && i <= u8(0); i++) {
                if (u8(i) == value) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(String.format("0x%04X", key));
            for (byte b : payload) {
                text.append(String.format(" %02X", b));
            }
            return text.toString();
        }
    }

    static final class Version {
        final int part;
        final int type;
        final String text;

        Version(int part, int type, String text) {
            this.part = part;
            this.type = type;
            this.text = text;
        }
    }

    static final class EqPreset {
        /** Band centre frequencies in Hz, in band order. */
        static final int[] FREQUENCIES = {100, 1000, 8000, 16000};
        final int id;
        final String name;
        /**
         * Every preset reports the range -6 to 6; the min byte goes out as 0xFA.
         */
        final int min = -6;
        final int max = 6;
        final int[] gains;

        EqPreset(int id, String name, int[] gains) {
            this.id = id;
            this.name = name;
            this.gains = gains;
        }
    }

    static final class Host {
        final String address;
        final int state;
        final int flag;
        final String name;

        Host(String address, int state, int flag, String name) {
            this.address = address;
            this.state = state;
            this.flag = flag;
            this.name = name;
        }
    }

    static final class Tone {
        final int id;
        final int type;
        final int value;
        final int state;
        final String name;

        Tone(int id, int type, int value, int state, String name) {
            this.id = id;
            this.type = type;
            this.value = value;
            this.state = state;
            this.name = name;
        }
    }

    /** An answer payload in the making, little-endian unless named otherwise. */
    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out u8(int value) {
            bytes.write(value & 0xFF);
            return this;
        }

        Out u16(int value) {
            // Low byte first; u8 keeps only the low 8 bits, so u16(0x1234) writes 0x34 then 0x12.
            return u8(value).u8(value >> 8);
        }

        Out u24(int value) {
            return u16(value).u8(value >> 16);
        }

        Out u32(int value) {
            return u16(value).u16(value >> 16);
        }

        Out u32be(int value) {
            // High byte first, so 0x01020304 writes 1, 2, 3, 4.
            return u8(value >> 24).u8(value >> 16).u8(value >> 8).u8(value);
        }

        Out text(String value) {
            return raw(utf8(value));
        }

        Out raw(byte[] value) {
            bytes.write(value, 0, value.length);
            return this;
        }

        /** An address as 6 bytes, least significant first. */
        Out address(String value) {
            // The parts are written last to first, so AA:BB:CC:DD:EE:01 goes out as 01 EE DD CC BB
            // AA.
            String[] parts = value.split(":");
            for (int i = parts.length - 1; i >= 0; i--) {
                u8(Integer.parseInt(parts[i], 16));
            }
            return this;
        }

        /** A bit map with the given bit numbers set, bit 0 the lowest bit of the first byte. */
        Out bits(Set<Integer> set) {
            int highest = 0;
            // Iterating a synchronized set needs its lock held. The map's size comes from the
            // highest bit, so bit 47 gives 6 bytes, and an empty set gives one zero byte.
            synchronized (set) {
                for (int bit : set) {
                    highest = Math.max(highest, bit);
                }
                byte[] map = new byte[highest / 8 + 1];
                for (int bit : set) {
                    map[bit / 8] |= (byte) (1 << (bit % 8));
                }
                return raw(map);
            }
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    private static Out ok() {
        // Status 0, the first byte of every successful answer.
        return new Out().u8(0);
    }

    private static byte[] utf8(String value) {
        // A null value reads as no bytes, so a null name is sent with length 0.
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "EarphoneStandIn " + address + (link != null ? " linked" : "") + ", received " + received;
    }
}
